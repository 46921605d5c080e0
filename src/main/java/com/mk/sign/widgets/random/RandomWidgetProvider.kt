/*
 * Renders the random-entry widget from the cached entries and handles its taps. onUpdate builds
 * one RemoteViews per widget id and pushes it, then has Glide fill in the cover. Each view shows
 * either an empty state whose tap asks for a refresh or an entry whose tap carries its link.
 * onReceive turns those taps back into a full onUpdate or an openSpotifyUri call.
 */
package com.mk.sign.widgets.random

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.mk.sign.R
import com.mk.sign.data.PersistentCache
import com.mk.sign.utilities.Shapes
import com.mk.sign.utilities.filterEntriesByVisibility
import com.mk.sign.utilities.getWidgetBackgroundColor
import com.mk.sign.utilities.getWidgetCoverShape
import com.mk.sign.utilities.getWidgetInnerBackgroundColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.getWidgetSecondaryTextColor
import com.mk.sign.utilities.isWidgetHideCovers
import com.mk.sign.utilities.isWidgetHideSecondaryText
import com.mk.sign.utilities.openSpotifyUri
import java.util.Random

/**
 * Shows one visible entry, picked at random for each widget id every time the widget is drawn.
 */
class RandomWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        // This is read once for all ids; a null or empty result sends every widget to the empty
        // state.
        val entries = filterEntriesByVisibility(PersistentCache.entries)
        for (id in ids) {
            val remoteViews = RemoteViews(ctx.packageName, R.layout.widget_random)
            remoteViews.setInt(R.id.widgetBackground, "setBackgroundColor", getWidgetBackgroundColor())

            // A new pick is made per id, so two widgets drawn in one pass can show different
            // entries. With three visible entries, nextInt(3) gives 0, 1 or 2.
            val entry = if (entries.isNullOrEmpty()) null else entries[Random().nextInt(entries.size)]
            if (entry == null) {
                // The empty text takes the place of the entry row, and a tap on it sends
                // ARG_UPDATE back to this provider.
                remoteViews.setViewVisibility(R.id.root, View.GONE)
                remoteViews.setViewVisibility(R.id.empty, View.VISIBLE)
                remoteViews.setTextColor(R.id.empty, getWidgetPrimaryTextColor())
                val refreshIntent = Intent(ctx, RandomWidgetProvider::class.java)
                refreshIntent.action = ARG_UPDATE
                // One fixed request code is enough for the refresh, because the refresh redraws
                // every widget of this provider anyway.
                remoteViews.setOnClickPendingIntent(
                    R.id.empty,
                    PendingIntent.getBroadcast(ctx, 18, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
            } else {
                remoteViews.setViewVisibility(R.id.empty, View.GONE)
                remoteViews.setViewVisibility(R.id.root, View.VISIBLE)
                remoteViews.setInt(R.id.root, "setBackgroundColor", getWidgetInnerBackgroundColor())
                remoteViews.setViewVisibility(R.id.entryImage, if (isWidgetHideCovers()) View.GONE else View.VISIBLE)
                remoteViews.setTextViewText(R.id.entryPrimary, entry.titlePrimary)
                remoteViews.setTextColor(R.id.entryPrimary, getWidgetPrimaryTextColor())
                if (isWidgetHideSecondaryText())
                    remoteViews.setViewVisibility(R.id.entrySecondary, View.GONE)
                else {
                    remoteViews.setViewVisibility(R.id.entrySecondary, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.entrySecondary, entry.titleSecondary)
                    remoteViews.setTextColor(R.id.entrySecondary, getWidgetSecondaryTextColor())
                }

                val clickIntent = Intent(ctx, RandomWidgetProvider::class.java)
                clickIntent.action = ARG_CLICK_ENTRY
                // The link travels as an extra under the same key as the action.
                clickIntent.putExtra(ARG_CLICK_ENTRY, entry.sharedUrl)
                // The widget id is the request code, so each instance keeps its own entry's link.
                remoteViews.setOnClickPendingIntent(
                    R.id.root,
                    PendingIntent.getBroadcast(ctx, id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
            }

            // The views are pushed before the cover load starts, so the titles show even if the
            // cover never loads.
            appWidgetManager.updateAppWidget(id, remoteViews)

            // The target sets the cover into these views and updates the widget again once the
            // bitmap is ready.
            if (entry != null && !isWidgetHideCovers())
                Glide.with(ctx.applicationContext)
                    .asBitmap()
                    .load(entry.imageUrl)
                    .apply(
                        when (getWidgetCoverShape()) {
                            // Any shape value other than SQUARE's falls through to the circular
                            // crop.
                            Shapes.SQUARE.value -> RequestOptions.centerCropTransform()
                            else -> RequestOptions.circleCropTransform()
                        }
                    )
                    .into(AppWidgetTarget(ctx.applicationContext, 200, 200, R.id.entryImage, remoteViews, id))
        }
        super.onUpdate(ctx, appWidgetManager, ids)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // Calling super first lets AppWidgetProvider dispatch the system's own widget broadcasts,
        // such as APPWIDGET_UPDATE to onUpdate.
        super.onReceive(ctx, intent)
        when (intent.action) {
            ARG_CLICK_ENTRY -> {
                val spotifyUrl = intent.getStringExtra(ARG_CLICK_ENTRY)
                // A click intent without the extra does nothing.
                if (spotifyUrl != null) {
                    openSpotifyUri(spotifyUrl)
                }
            }
            ARG_UPDATE -> {
                val appWidgetManager = AppWidgetManager.getInstance(ctx)
                // The refresh redraws every instance of this provider, not only the one that was
                // tapped.
                val ids = appWidgetManager.getAppWidgetIds(ComponentName(ctx, RandomWidgetProvider::class.java))
                onUpdate(ctx, appWidgetManager, ids)
            }
        }
    }

    companion object {
        private val TAG = "RandomWidgetProvider"
        /**
         * These strings serve both as intent actions and, for a click, as the key of the extra.
         */
        val ARG_UPDATE = "update"
        val ARG_CLICK_ENTRY = "click_entry"
    }
}
