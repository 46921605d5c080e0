/*
 * Draws each placed instance of the grid widget and handles the two broadcasts its views send
 * back. onUpdate builds one RemoteViews per widget id, binds the grid to GridWidgetService through
 * remoteAdapter, and wires a refresh tap on the empty-state text plus a click template for the
 * grid items. Item clicks return as ARG_CLICK_ENTRY broadcasts carrying a URL, which onReceive
 * passes to openSpotifyUri. ARG_UPDATE broadcasts first mark the grid data as changed and then run
 * onUpdate again for every instance.
 */
package com.mk.sign.widgets.grid

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.mk.sign.R
import com.mk.sign.data.PersistentCache
import com.mk.sign.utilities.CATEGORY_VALUE_PLACEHOLDER
import com.mk.sign.utilities.getCategoryString
import com.mk.sign.utilities.openSpotifyUri
import com.mk.sign.utilities.getWidgetBackgroundColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor

class GridWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        for (i in ids) {
            val remoteViews = RemoteViews(ctx.packageName, R.layout.widget_grid)
            remoteAdapter(ctx, remoteViews, i)

            val refreshIntent = Intent(ctx, GridWidgetProvider::class.java)
            refreshIntent.action = ARG_UPDATE
            // Tapping the empty-state text sends ARG_UPDATE to this class, which reloads every
            // instance, not only the tapped one.
            val refreshPending = PendingIntent.getBroadcast(
                ctx,
                12,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.empty, refreshPending)

            // This is only a template: GridWidgetService attaches each item's URL with
            // setOnClickFillInIntent, and the host merges that fill-in into this intent on tap.
            // The broadcast then carries both ARG_CLICK_ENTRY and the item's extra.
            val clickIntent = Intent(ctx, GridWidgetProvider::class.java)
            clickIntent.action = ARG_CLICK_ENTRY
            val clickPending = PendingIntent.getBroadcast(
                ctx,
                22,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setPendingIntentTemplate(R.id.gridView, clickPending)

            remoteViews.setInt(R.id.widgetBackground, "setBackgroundColor", getWidgetBackgroundColor())
            remoteViews.setTextColor(R.id.empty, getWidgetPrimaryTextColor())

            // With a config, the empty text names the configured category in place of
            // CATEGORY_VALUE_PLACEHOLDER. A null config gets the generic text.
            val widgetConfig = PersistentCache.getWidgetConfigById(i)
            if (widgetConfig != null)
                remoteViews.setTextViewText(
                    R.id.empty,
                    ctx.getString(R.string.nothing_added_category)
                        .replace(CATEGORY_VALUE_PLACEHOLDER, getCategoryString(widgetConfig))
                )
            else
                remoteViews.setTextViewText(R.id.empty, ctx.getString(R.string.nothing_added_all))
            // The host shows R.id.empty in place of the grid whenever the service reports a count
            // of zero.
            remoteViews.setEmptyView(R.id.gridView, R.id.empty)

            appWidgetManager.updateAppWidget(i, remoteViews)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // The base class routes standard widget broadcasts such as APPWIDGET_UPDATE to onUpdate,
        // and any other action falls through the when untouched.
        super.onReceive(ctx, intent)
        when (intent.action) {
            ARG_CLICK_ENTRY -> {
                // Open entry
                val spotifyUrl = intent.getStringExtra(ARG_CLICK_ENTRY)
                // GridWidgetService puts this extra on each item. An intent without it does
                // nothing.
                if (spotifyUrl != null) {
                    openSpotifyUri(spotifyUrl)
                }
            }
            ARG_UPDATE -> {
                // Update grid
                val mgr = AppWidgetManager.getInstance(ctx)
                val cn = ComponentName(ctx, javaClass)
                // Notifying first makes each instance's factory rerun onDataSetChanged. onUpdate
                // then rebuilds the outer views with current colors and empty text, and it gets
                // all ids of this provider, or an empty array if none is placed.
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.gridView)
                onUpdate(ctx, mgr, mgr.getAppWidgetIds(cn))
            }
        }
    }

    private fun remoteAdapter(ctx: Context, remoteViews: RemoteViews, id: Int) {
        val serviceIntent = Intent(ctx, GridWidgetService::class.java)
        // The widget id travels in the data URI so each widget gets its own factory
        serviceIntent.data = Uri.fromParts("content", id.toString(), null)
        remoteViews.setRemoteAdapter(R.id.gridView, serviceIntent)
    }

    companion object {
        private val TAG = "GridWidgetProvider"
        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
    }
}
