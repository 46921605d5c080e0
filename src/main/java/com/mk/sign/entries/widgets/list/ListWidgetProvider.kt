/*
 * Draws every instance of the list widget and handles taps on its rows, with ListWidgetService
 * feeding a list layout. For each widget id, onUpdate binds the list to the service and sets a
 * click template that broadcasts ARG_CLICK_ENTRY back to this class. It then applies the
 * background and empty-text colours and pushes the views to the manager.
 */
package com.mk.sign.entries.widgets.list

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import com.mk.sign.R
import com.mk.sign.utilities.executeSpotifyUri
import com.mk.sign.utilities.widgetBgColor
import com.mk.sign.utilities.widgetPrimaryTextColor

class ListWidgetProvider : AppWidgetProvider() {
    companion object {
        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
        val ARG_CLICK_ENTRY_INDEX = "click_entry_index"
    }

    private val TAG = "TodayWidgetProvider"

    override fun onUpdate(
        ctx: Context,
        appWidgetManager: AppWidgetManager,
        ids: IntArray,
    ) {

        for (appWidgetId in ids) {
            val views = RemoteViews(ctx.packageName, R.layout.widget_list)
            remoteAdapter(ctx, views)
            val intentClick = Intent(ctx, ListWidgetProvider::class.java)
            intentClick.action = ARG_CLICK_ENTRY
            val pendingIntentClick =
                PendingIntent.getBroadcast(ctx, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT)
            views.setPendingIntentTemplate(R.id.listView, pendingIntentClick)
            Log.d(TAG, "UPDATE ")
            views.setInt(R.id.widgetRoot, "setBackgroundColor", widgetBgColor)
            views.setTextColor(R.id.empty, widgetPrimaryTextColor)
            views.setEmptyView(R.id.listView, R.id.empty)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts, such as the periodic update,
        // before the custom actions below are checked.
        super.onReceive(ctx, intent)
        val action = intent.action
        if (action == ARG_CLICK_ENTRY) {
            val entryIndex = intent.getIntExtra(ARG_CLICK_ENTRY_INDEX, -1)
            executeSpotifyUri(entryIndex, ctx)
        } else if (action == ARG_UPDATE) {
            val mgr: AppWidgetManager = AppWidgetManager.getInstance(ctx)
            // Collects the ids of every placed instance of this provider, so that one update
            // broadcast refreshes them all.
            val cn = ComponentName(ctx, javaClass)
            val appWidgetIds = mgr.getAppWidgetIds(cn)
            onUpdate(ctx, mgr, appWidgetIds)
        }
    }


    private fun remoteAdapter(ctx: Context, removeViews: RemoteViews) {
        removeViews.setRemoteAdapter(R.id.listView, Intent(ctx, ListWidgetService::class.java))
    }
}
