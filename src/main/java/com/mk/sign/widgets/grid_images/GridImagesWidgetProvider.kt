/*
 * Draws each placed instance of the cover-image grid widget and reacts to its broadcasts. It
 * follows the same path as the plain grid provider, but uses the widget_grid_images layout, the
 * gridImageView collection and GridImagesWidgetService. onUpdate binds each widget id to its own
 * factory and sets the colors, the empty-state text, a refresh tap and an item click template.
 * onReceive opens the URL that a tapped item adds to the click template, or refreshes the data and
 * views of all instances.
 */
package com.mk.sign.widgets.grid_images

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

class GridImagesWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val remoteViews = RemoteViews(ctx.packageName, R.layout.widget_grid_images)
            remoteAdapter(ctx, remoteViews, id)

            // The action strings equal the plain grid provider's, but the explicit class keeps
            // these broadcasts at this provider.
            val refreshIntent = Intent(ctx, GridImagesWidgetProvider::class.java)
            refreshIntent.action = ARG_UPDATE
            val refreshPending = PendingIntent.getBroadcast(
                ctx,
                14,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.empty, refreshPending)

            // Each item's fill-in intent from GridImagesWidgetService is merged into this
            // template, so a tap arrives here with ARG_CLICK_ENTRY plus the entry's URL extra.
            val clickIntent = Intent(ctx, GridImagesWidgetProvider::class.java)
            clickIntent.action = ARG_CLICK_ENTRY
            val clickPending = PendingIntent.getBroadcast(
                ctx,
                24,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setPendingIntentTemplate(R.id.gridImageView, clickPending)

            remoteViews.setInt(R.id.widgetBackground, "setBackgroundColor", getWidgetBackgroundColor())
            remoteViews.setTextColor(R.id.empty, getWidgetPrimaryTextColor())

            // A stored config puts the category name into the empty text, while a null config
            // shows the text for all entries.
            val widgetConfig = PersistentCache.getWidgetConfigById(id)
            if (widgetConfig != null)
                remoteViews.setTextViewText(
                    R.id.empty,
                    ctx.getString(R.string.nothing_added_category)
                        .replace(CATEGORY_VALUE_PLACEHOLDER, getCategoryString(widgetConfig))
                )
            else
                remoteViews.setTextViewText(R.id.empty, ctx.getString(R.string.nothing_added_all))
            // R.id.empty is visible only while the factory's count is zero, which is why the
            // refresh tap sits on it.
            remoteViews.setEmptyView(R.id.gridImageView, R.id.empty)

            appWidgetManager.updateAppWidget(id, remoteViews)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        super.onReceive(ctx, intent)
        when (intent.action) {
            ARG_CLICK_ENTRY -> {
                // Open entry
                intent.getStringExtra(ARG_CLICK_ENTRY)?.let {
                    openSpotifyUri(it)
                }
            }
            ARG_UPDATE -> {
                // Update grid
                val mgr = AppWidgetManager.getInstance(ctx)
                val cn = ComponentName(ctx, javaClass)
                // The data-changed notice must come before onUpdate so that each factory reloads
                // its entries as the views are rebuilt.
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.gridImageView)
                onUpdate(ctx, mgr, mgr.getAppWidgetIds(cn))
            }
        }
    }

    private fun remoteAdapter(ctx: Context, remoteViews: RemoteViews, id: Int) {
        val serviceIntent = Intent(ctx, GridImagesWidgetService::class.java)
        // The widget id travels in the data URI so each widget gets its own factory
        serviceIntent.data = Uri.fromParts("content", id.toString(), null)
        remoteViews.setRemoteAdapter(R.id.gridImageView, serviceIntent)
    }

    companion object {
        private val TAG = "GridImagesWidgetProv"
        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
    }
}
