/*
 * Drives a scrolling list widget. For each instance, onUpdate attaches a ListWidgetService adapter
 * keyed by that widget's id, a refresh broadcast on the empty-state text, a shared click template
 * for rows, theme colours, and an empty message chosen from the instance's stored config.
 * onReceive handles two custom actions: row taps, which forward a URL extra to openSpotifyUri, and
 * refresh taps, which reload row data for every instance and then re-run onUpdate.
 */
package com.mk.sign.widgets.list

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

class ListWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(
        ctx: Context,
        appWidgetManager: AppWidgetManager,
        ids: IntArray
    ) {
        for (appWidgetId in ids) {
            val views = RemoteViews(ctx.packageName, R.layout.widget_list)
            remoteAdapter(ctx, views, appWidgetId)

            val template = Intent(ctx, ListWidgetProvider::class.java)
            template.action = ARG_UPDATE
            // Request codes 16 and 26 and the two actions keep this refresh PendingIntent and the
            // row template below from being treated as one.
            views.setOnClickPendingIntent(
                R.id.empty,
                PendingIntent.getBroadcast(ctx, 16, template, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            val clickIntentTemplate = Intent(ctx, ListWidgetProvider::class.java)
            clickIntentTemplate.action = ARG_CLICK_ENTRY
            // Rows inside a collection cannot hold their own PendingIntent. Each row's fill-in
            // intent from ListWidgetService merges its entry's sharedUrl extra into this template,
            // and the merged intent reaches onReceive under ARG_CLICK_ENTRY.
            views.setPendingIntentTemplate(
                R.id.listView,
                PendingIntent.getBroadcast(
                    ctx,
                    26,
                    clickIntentTemplate,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            views.setInt(R.id.widgetBackground, "setBackgroundColor", getWidgetBackgroundColor())
            views.setTextColor(R.id.empty, getWidgetPrimaryTextColor())

            // A null config selects the generic "all" message. Otherwise the name from
            // getCategoryString replaces CATEGORY_VALUE_PLACEHOLDER in the category message.
            val widgetConfig = PersistentCache.getWidgetConfigById(appWidgetId)
            if (widgetConfig != null) {
                views.setTextViewText(
                    R.id.empty,
                    ctx.getString(R.string.nothing_added_category)
                        .replace(CATEGORY_VALUE_PLACEHOLDER, getCategoryString(widgetConfig))
                )
            } else {
                views.setTextViewText(
                    R.id.empty,
                    ctx.getString(R.string.nothing_added_all)
                )
            }

            // The empty text doubles as the refresh button, because it is shown only while the
            // adapter reports zero rows.
            views.setEmptyView(R.id.listView, R.id.empty)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        super.onReceive(ctx, intent)
        when (intent.action) {
            ARG_CLICK_ENTRY -> {
                val spotifyUrl = intent.getStringExtra(ARG_CLICK_ENTRY)
                // A click without the extra does nothing.
                if (spotifyUrl != null) {
                    openSpotifyUri(spotifyUrl)
                }
            }
            ARG_UPDATE -> {
                val appWidgetManager = AppWidgetManager.getInstance(ctx)
                val widgetComponent = ComponentName(ctx, this::class.java)
                // The refresh covers every placed instance of this provider, not just the tapped
                // one.
                val widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)
                // The same adapter intent is sent again, so the rows reload only when told.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listView)
                onUpdate(ctx, appWidgetManager, widgetIds)
            }
        }
    }

    private fun remoteAdapter(ctx: Context, views: RemoteViews, appWidgetId: Int) {
        val widgetServiceIntent = Intent(ctx, ListWidgetService::class.java)
        widgetServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The widget id travels as the URI's scheme-specific part, which ListWidgetService parses
        // back. Distinct data also keeps Intent.filterEquals from merging two instances' adapter
        // intents, so each instance gets its own factory.
        widgetServiceIntent.data = Uri.fromParts("content", appWidgetId.toString(), null)
        views.setRemoteAdapter(R.id.listView, widgetServiceIntent)
    }

    companion object {
        private val TAG = "TodayWidgetProvider"

        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
    }
}
