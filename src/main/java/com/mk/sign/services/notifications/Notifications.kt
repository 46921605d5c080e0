/*
 * Builds, posts and cancels the single ongoing notification that shows a grid of cached entries.
 * showPermanentNotification configures a builder per API level, attaches a container RemoteViews,
 * fills it with one child view per visible entry, then posts the result under a fixed ID. Cover
 * images arrive later: each child gets a Glide NotificationTarget that holds a built notification
 * and that ID, so each finished image load re-posts the notification in place. Item count, text
 * visibility, colors and cover shape come from the preference helpers in utilities.
 */
package com.mk.sign.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.NotificationTarget
import com.mk.sign.R
import com.mk.sign.bases.Soil
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.services.events.EventService
import com.mk.sign.utilities.Shapes
import com.mk.sign.utilities.filterEntriesByVisibility
import com.mk.sign.utilities.isPermanentNotificationHideText
import com.mk.sign.utilities.getPermanentNotificationAmount
import com.mk.sign.utilities.getPermanentNotificationBackgroundColor
import com.mk.sign.utilities.getPermanentNotificationCoverShape
import com.mk.sign.utilities.getPermanentNotificationTextColor

object Notifications {

    /**
     * One ID is shared by posting, cancelling and the image targets, so each repost replaces the
     * same notification instead of adding another.
     */
    private const val ID_PERMANENT_NOTIFICATION = 21

    private const val TAG = "Notifications"

    fun showPermanentNotification(ctx: Context) {
        Log.d(TAG, "showPermanentNotification: ")
        // build notification
        val notification: Notification.Builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(
                    ctx,
                    NotificationHelper.CHANNEL_ENTRIES_NOTIFICATION_PERSISTENT
                )

            } else {
                Notification.Builder(ctx)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSound(null)
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setColor(ContextCompat.getColor(ctx, R.color.colorPrimary))
            notification.setVisibility(Notification.VISIBILITY_SECRET)
        }

        // On pre-O builds this replaces the minimum priority set above. From O on, the channel's
        // importance applies instead of this value.
        notification.setPriority(Notification.PRIORITY_DEFAULT)
            .setSmallIcon(R.drawable.ic_library_music)
            .setOngoing(true)

        val remoteViews = RemoteViews(ctx.packageName, R.layout.notification_grid)

        // use custom layout if api level supports it; set before the cover targets build the
        // notification they re-post
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification.setCustomContentView(remoteViews)
        } else {
            notification.setContent(remoteViews)
        }

        generateRemoteViews(
            ctx, filterEntriesByVisibility(PersistentCache.entries), remoteViews, notification
        )

        // update notification
        updateNotification(ctx, ID_PERMANENT_NOTIFICATION, notification.build())
    }

    private fun generateRemoteViews(
        ctx: Context, entries: List<Entry>?, remoteViews: RemoteViews, notification: Notification.Builder
    ) {

        // Clears children left from an earlier build of the same container, so entries are not
        // appended twice.
        remoteViews.removeAllViews(R.id.notificationRoot)

        // Loops over the configured slot count, not the entry count. With 5 slots and 3 entries,
        // slots 0 to 2 get item views and slots 3 and 4 take the else branch. A null list sends
        // every slot to the else branch.
        for (i in 0 until getPermanentNotificationAmount()) {
            val item = entries?.getOrNull(i)
            if (item != null) {
                val rv = RemoteViews(ctx.packageName, R.layout.notification_grid_item)
                // The target keeps a notification built at this point and the item's rv. Once
                // Glide delivers the bitmap, it sets entryImage and re-posts under the shared ID.
                val target = NotificationTarget(
                    ctx, R.id.entryImage,
                    rv, notification.build(), ID_PERMANENT_NOTIFICATION
                )

                Glide.with(Soil.ctx.applicationContext)
                    .asBitmap()
                    .load(item.imageUrl)
                    .apply(
                        when (getPermanentNotificationCoverShape()) {
                            Shapes.CIRCLE.value -> RequestOptions.circleCropTransform()
                            Shapes.SQUARE.value -> RequestOptions.centerCropTransform()
                            else -> RequestOptions.circleCropTransform()
                        }
                    )
                    .into(target)

                val intent = Intent(ctx, EventService::class.java).apply {
                    action = EventService.ARG_OPEN_ENTRY_WITH_URL
                    putExtra(EventService.ARG_ENTRY_URL, item.sharedUrl)
                }

                // The slot index as request code keeps each PendingIntent distinct. With one
                // shared code, FLAG_UPDATE_CURRENT would overwrite the extras and every slot would
                // open the last entry's URL.
                rv.setOnClickPendingIntent(
                    R.id.root,
                    PendingIntent.getService(ctx, i, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                )

                // When text is hidden, GONE removes the title from layout, so the cover fills the
                // cell.
                if (isPermanentNotificationHideText()) {
                    rv.setViewVisibility(R.id.entryPrimary, View.GONE)
                } else {
                    rv.setViewVisibility(R.id.entryPrimary, View.VISIBLE)
                    rv.setTextViewText(R.id.entryPrimary, item.titlePrimary)
                    rv.setTextColor(R.id.entryPrimary, getPermanentNotificationTextColor())
                }

                remoteViews.addView(R.id.notificationRoot, rv)
            } else {
                // Hides the view named "root" plus the slot index, for example root3 for slot 3,
                // resolved at runtime by getViewId.
                remoteViews.setViewVisibility(getViewId(ctx, "root", i), View.GONE)
            }
        }

        // The background color is applied by method name through RemoteViews reflection on the
        // container view.
        remoteViews.setInt(
            R.id.notificationRoot,
            "setBackgroundColor",
            getPermanentNotificationBackgroundColor()
        )

    }

    fun removePermanentNotification(ctx: Context) {
        removeNotification(ctx,
            ID_PERMANENT_NOTIFICATION
        )
    }

    private fun getViewId(ctx: Context, name: String, index: Int): Int {
        // getIdentifier returns 0 when no id resource with that name exists.
        return ctx.resources.getIdentifier("$name$index", "id", ctx.packageName)
    }

    private fun updateNotification(ctx: Context, id: Int, notification: Notification) {
        // update notification
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, notification)
    }

    private fun removeNotification(ctx: Context, id: Int) {
        // cancel notification
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }

}
