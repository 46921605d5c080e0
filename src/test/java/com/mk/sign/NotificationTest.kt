/*
 * Checks the permanent notification against the cache each test fills. The cache holds one hidden
 * entry at index 0 and visible A, B, C at 1 to 3, with text shown and the amount set to 2.
 * shownTitles inflates the content view of notification 21 and reads its visible text. One test
 * follows a slot's tap through EventService to the music search intent; the other checks that
 * RebootEvent alone receives the boot broadcast and posts the notification again.
 */
package com.mk.sign

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.provider.MediaStore
import android.view.ViewGroup
import com.mk.sign.data.PersistentCache
import com.mk.sign.services.events.EventService
import com.mk.sign.services.events.RebootEvent
import com.mk.sign.utilities.getSpotifyUri
import com.mk.sign.utilities.setPermanentNotification
import com.mk.sign.utilities.setPermanentNotificationAmount
import com.mk.sign.utilities.setPermanentNotificationHideText
import com.mk.sign.utilities.updatePermanentNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The permanent notification, its taps through EventService, and reboot. */
class NotificationTest : AppTest() {

    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun cacheEntries() {
        // One hidden entry before three visible ones.
        val hidden = entry("h", "track", 0).apply { visible = false }
        // With amount 2 the expected titles are A and B: the hidden entry is skipped and C falls
        // past the amount.
        PersistentCache.entries = (listOf(hidden) + listOf("a", "b", "c").mapIndexed { i, id -> entry(id, "track", i + 1) }).toMutableList()
        setPermanentNotificationHideText(false)
        setPermanentNotificationAmount(2)
    }

    private fun shownTitles(): List<String> {
        val notification = shadowOf(manager).getNotification(21)
        val root = notification.contentView.apply(app, null) as ViewGroup
        return texts(root)
    }

    @Test
    fun theNotificationShowsVisibleEntriesUpToTheAmountAndATapOpensTheMusicApp() {
        setPermanentNotification(true)
        updatePermanentNotification()
        idle()
        assertEquals(listOf("Title A", "Title B"), shownTitles())

        // The second slot's tap starts EventService with that entry's link.
        val tap = PendingIntent.getService(app, 1, Intent(app, EventService::class.java).setAction(EventService.ARG_OPEN_ENTRY_WITH_URL), PendingIntent.FLAG_NO_CREATE)
        val toService = shadowOf(tap).savedIntent
        assertEquals(link("b"), toService.getStringExtra(EventService.ARG_ENTRY_URL))
        Robolectric.buildService(EventService::class.java, toService).create().startCommand(0, 1)
        val music = shadowOf(app).nextStartedActivity
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, music.action)
        assertEquals(getSpotifyUri(link("b")), music.dataString)

        setPermanentNotification(false)
        updatePermanentNotification()
        assertNull(shadowOf(manager).getNotification(21))
    }

    @Test
    fun afterARebootTheNotificationIsPostedAgain() {
        setPermanentNotification(true)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        assertEquals(listOf(RebootEvent::class.java.name),
                app.packageManager.queryBroadcastReceivers(boot.setPackage(app.packageName), 0).map { it.activityInfo.name })
        // cancelAll comes first, so a notification found afterwards was posted in answer to the
        // boot broadcast.
        manager.cancelAll()
        app.sendBroadcast(boot)
        idle()
        assertEquals(listOf("Title A", "Title B"), shownTitles())
    }
}
