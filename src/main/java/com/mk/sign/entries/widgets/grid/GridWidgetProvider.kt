/*
 * Grid home-screen widget provider. onUpdate builds each widget's RemoteViews and points its grid
 * at GridWidgetService for cell views. It also sets a click template that broadcasts back to this
 * provider. The service's fill-in intent adds the tapped index to each click, and onReceive passes
 * that index to executeSpotifyUri. An update broadcast re-runs onUpdate for every placed instance.
 * Colours are read again on each rebuild.
 */
package com.mk.sign.entries.widgets.grid

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import com.mk.sign.R
import com.mk.sign.utilities.getWidgetBgColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.executeSpotifyUri

class GridWidgetProvider : AppWidgetProvider() {
    private val TAG = "TodayWidgetProvider"

    override fun onUpdate(ctx: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            val remoteViews = RemoteViews(ctx.packageName, R.layout.widget_grid)

            remoteAdapter(ctx, remoteViews)

            val clickEntry = Intent(ctx, GridWidgetProvider::class.java)
            clickEntry.action = ARG_CLICK_ENTRY
            // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent; each cell's
            // fill-in intent adds its own index, so one template serves every cell.
            val clickEntryPending =
                    PendingIntent.getBroadcast(ctx, 0, clickEntry, PendingIntent.FLAG_UPDATE_CURRENT)
            remoteViews.setPendingIntentTemplate(R.id.gridView, clickEntryPending)

            remoteViews.setInt(R.id.widgetRoot, "setBackgroundColor", getWidgetBgColor())
            remoteViews.setTextColor(R.id.empty, getWidgetPrimaryTextColor())

            // The empty TextView shows while the adapter reports zero items.
            remoteViews.setEmptyView(R.id.gridView, R.id.empty)

            appWidgetManager.updateAppWidget(id, remoteViews)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        super.onReceive(ctx, intent)
        // A click that has no index extra passes -1.
        if (intent.action == ARG_CLICK_ENTRY)
            executeSpotifyUri(intent.getIntExtra(ARG_CLICK_ENTRY_INDEX, -1), ctx)
        else if (intent.action == ARG_UPDATE) {
            val mgr = AppWidgetManager.getInstance(ctx)
            // Looks up every instance of this provider, so one update broadcast refreshes all of
            // them.
            val ids = mgr.getAppWidgetIds(ComponentName(ctx, this.javaClass))
            onUpdate(ctx, mgr, ids)
        }
    }

    private fun remoteAdapter(ctx: Context, removeViews: RemoteViews) {
        removeViews.setRemoteAdapter(R.id.gridView, Intent(ctx, GridWidgetService::class.java))
    }

    companion object {
        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
        val ARG_CLICK_ENTRY_INDEX = "click_entry_index"
    }
}
