/*
 * Checks the helpers and the shared cache that screens and widgets read. It covers link extraction
 * from shared text, page parsing in fetchData, category filtering, and CloudSettings equality with
 * its copy to and from local preferences. It also covers CatcherPresenter's index and key handling
 * in PersistentCache, and time formats. PersistentCache.entries and the preference setters are
 * shared state, so the tests that use them set them before asserting.
 */
package com.mk.sign

import android.content.SharedPreferences
import com.google.gson.Gson
import com.mk.sign.catcher.CatcherPresenter
import com.mk.sign.catcher.CatcherView
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.settings.models.CloudSettings
import com.mk.sign.utilities.extractSpotifyUrl
import com.mk.sign.utilities.fetchData
import com.mk.sign.utilities.filterEntriesByCategory
import com.mk.sign.utilities.getCalendarFull
import com.mk.sign.utilities.getDayFull
import com.mk.sign.utilities.getPermanentNotificationAmount
import com.mk.sign.utilities.getSpotifyUri
import com.mk.sign.utilities.getTimeHMS
import com.mk.sign.utilities.isPermanentNotification
import com.mk.sign.utilities.setPermanentNotification
import com.mk.sign.utilities.setPermanentNotificationAmount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the screens, widgets and notification rest on. */
class RulesTest : AppTest() {

    @Test
    fun theFirstMusicLinkInSharedTextIsTaken() {
        // The first https open.spotify.com link wins, with its query kept; the earlier example.org
        // link and the later track link are passed over.
        assertEquals("https://open.spotify.com/track/1?si=x",
                extractSpotifyUrl("see http://example.org/a and https://open.spotify.com/track/1?si=x then https://open.spotify.com/track/2"))
        // A host name that appears only in a path, or one with no scheme, gives null.
        assertNull(extractSpotifyUrl("only http://example.org/open-spotify here"))
        assertNull(extractSpotifyUrl("open.spotify.com without a scheme"))
        // A web link becomes a URI of its type and id joined by colons, here album and x.
        assertEquals("spotify:album:x", getSpotifyUri("https://open.spotify.com/album/x"))
    }

    @Test
    fun fetchDataTakesTheFirstMatchingTypeAndItsPageElements() {
        // Each path follows base and the host, and the order checks precedence: a charts playlist
        // path is typed spotifycharts before playlist, track/playlist1 is a track, and an unknown
        // type gives null.
        val types = listOf("user/spotifycharts/playlist/x", "user/u/playlist/x", "track/playlist1", "artist/x", "playlist/x", "album/x", "episode/x", "show/x", "other/x")
                .map { fetchData("$base/open.spotify.com/$it")?.type }
        assertEquals(listOf("spotifycharts", "playlist", "track", "artist", "playlist", "album", "episode", "show", null), types)

        // For a track, the cover, title and artist come from its page; cover(id) gives the
        // expected image link.
        val track = fetchData("$base/open.spotify.com/track/abc")!!
        assertEquals(listOf(cover("abc"), "Title ABC", "Artist ABC"), listOf(track.imageUrl, track.titlePrimary, track.titleSecondary))
        val show = fetchData("$base/open.spotify.com/show/xyz")!!
        // A show fills the same three fields from its own page.
        assertEquals(listOf("https://covers.test/xyz.png", "Show XYZ", "Host XYZ"), listOf(show.imageUrl, show.titlePrimary, show.titleSecondary))

        // A station cluster is known without fetching its page.
        val mixtape = fetchData("https://open.spotify.com/station/user/123/cluster/456")!!
        // The mixtape's titles come from string resources, not from page text.
        assertEquals(listOf("mixtape", app.getString(R.string.mixtape), app.getString(R.string.spotify)), listOf(mixtape.type, mixtape.titlePrimary, mixtape.titleSecondary))
    }

    @Test
    fun widgetsFilterByCategoryAndVisibility() {
        // Entry d is hidden, so it must drop out of the null-category result as well.
        val hidden = entry("d", "track", 3).apply { visible = false }
        val entries = mutableListOf(entry("a", "artist", 0), entry("b", "track", 1), entry("c", "album", 2), hidden)
        assertEquals(listOf("Title B"), filterEntriesByCategory(entries, "track")!!.map { it.titlePrimary })
        // A null category keeps every visible entry in list order, and a null list gives null
        // rather than an empty list.
        assertEquals(listOf("Title A", "Title B", "Title C"), filterEntriesByCategory(entries, null)!!.map { it.titlePrimary })
        assertNull(filterEntriesByCategory(null, "track"))
    }

    @Test
    fun cloudSettingsCompareEveryFieldAndSaveOnlyWhatTheyHold() {
        // Equality covers each field, so changing appTheme or the notification amount alone breaks
        // it.
        assertEquals(CloudSettings(), CloudSettings())
        assertNotEquals(CloudSettings(), CloudSettings().apply { appTheme = 0 })
        assertNotEquals(CloudSettings().apply { permanentNotificationAmount = 3 }, CloudSettings().apply { permanentNotificationAmount = 4 })

        setPermanentNotification(false)
        setPermanentNotificationAmount(5)
        // applyLocalPreferences copies the current preference values into the object, as the check
        // on false and 5 shows.
        val local = CloudSettings().applyLocalPreferences()
        assertEquals(listOf(false, 5), listOf(local.permanentNotification, local.permanentNotificationAmount))

        // Saving a fresh object with only permanentNotification set writes true but leaves the
        // amount at 5, so fields the object does not hold are not written.
        CloudSettings().apply { permanentNotification = true }.saveToLocalPreferences()
        assertEquals(true, isPermanentNotification())
        assertEquals(5, getPermanentNotificationAmount())
    }

    @Test
    fun catcherSavesAtTheEndOfTheCacheAndUpdatesByKey() {
        signIn()
        // The presenter gets no view, so only its effect on PersistentCache is checked.
        val presenter = CatcherPresenter(app, null as CatcherView.View?)
        PersistentCache.entries = mutableListOf(entry("a", "artist", 0).apply { key = "ka" }, entry("b", "track", 1).apply { key = "kb" })

        // An entry passed with index -1 gets the next index after the cached ones, 2 here.
        presenter.saveEntry(entry("c", "album", -1))
        assertEquals(listOf(0, 1, 2), PersistentCache.entries!!.map { it.index })

        // updateEntry finds the cached entry by key kb and replaces it in place; a key absent from
        // the cache changes nothing.
        presenter.updateEntry(entry("x", "track", 1).apply { key = "kb" })
        assertEquals(listOf("Title A", "Title X", "Title C"), PersistentCache.entries!!.map { it.titlePrimary })
        presenter.updateEntry(entry("y", "track", 1).apply { key = "none" })
        assertEquals(listOf("Title A", "Title X", "Title C"), PersistentCache.entries!!.map { it.titlePrimary })
    }

    @Test
    fun theCacheFallsBackToTheEntriesKeptInPreferences() {
        // Preferences.kt keeps the preferences of the first application this JVM made.
        val prefs = Class.forName("com.mk.sign.utilities.PreferencesKt").getDeclaredField("prefs")
                .apply { isAccessible = true }.get(null) as SharedPreferences
        prefs.edit()
                .putString("entries", Gson().toJson(listOf(entry("p", "track", 0)))).commit()
        // With entries only in preferences, the cache reads them back; a later assignment then
        // takes their place.
        assertEquals(listOf("Title P"), PersistentCache.entries!!.map { it.titlePrimary })
        PersistentCache.entries = mutableListOf(entry("q", "track", 0))
        assertEquals(listOf("Title Q"), PersistentCache.entries!!.map { it.titlePrimary })
    }

    @Test
    fun timesKeepTheirDateAndCountFromMidnight() {
        // A full date-time string survives parsing and formatting unchanged.
        assertEquals("17122026123456", getDayFull(getCalendarFull("17122026123456")))
        // 3665 seconds are 1 hour, 1 minute and 5 seconds, each field padded to two digits.
        assertEquals("01:01:05", getTimeHMS(3665))
    }
}
