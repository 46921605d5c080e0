/*
 * Registers the notification channel that the permanent notification is posted on. createChannels
 * must run before Notifications posts on Android O and later, because the builder there refers to
 * this channel ID. On older versions channel creation returns early and nothing is registered. The
 * system manager is looked up once from Soil.ctx when the object is first accessed.
 */
package com.mk.sign.services.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.mk.sign.R
import com.mk.sign.bases.Soil

object NotificationHelper {
    private const val TAG = "NotificationHelper"

    private var manager: NotificationManager? =
        Soil.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val CHANNEL_ENTRIES_NOTIFICATION_PERSISTENT = "channel_entries_notification_persistent"

    fun createChannels(ctx: Context) {
        createPersistentEntriesChannel(ctx)
    }

    private fun createPersistentEntriesChannel(ctx: Context) {
        // Channels exist only from API 26. Below that, the notification's priority and sound are
        // set on the builder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationChannel =
            NotificationChannel(
                CHANNEL_ENTRIES_NOTIFICATION_PERSISTENT,
                ctx.getString(R.string.permanent_notification),
                NotificationManager.IMPORTANCE_MIN
            )

        // All alerts are turned off and lockscreen visibility is secret, so the persistent
        // notification stays silent and does not appear on the lock screen.
        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)
        notificationChannel.setShowBadge(false)
        notificationChannel.setSound(null, null)
        notificationChannel.vibrationPattern = null
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET

        manager?.createNotificationChannel(notificationChannel)
    }
}
