/*
 * Drives Catcher through Robolectric. share builds a text intent and checks that the manifest
 * routes it there; open creates and resumes the activity; loaded tells when its data view is
 * shown. stored reads the entries node back in index order through a single-value listener, so
 * each check sees what the database holds.
 */
package com.mk.sign

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.mk.sign.catcher.Catcher
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.sign.Sign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/** Catching a shared link, editing an entry, and the mistakes Catcher checks. */
class CatcherTest : AppTest() {

    private fun share(text: String): Intent {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setPackage(app.packageName)
        // The manifest's filter hands shared text to Catcher.
        assertEquals(Catcher::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return intent
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(Catcher::class.java, intent).setup().get()

    private fun loaded(catcher: Catcher) = catcher.findViewById<View>(R.id.dataContainer).visibility == View.VISIBLE

    private fun stored(): List<Entry> {
        val stored = mutableListOf<Entry>()
        // idle runs the main looper so the callback can fill the list before it is returned; if
        // nothing is stored, the list comes back empty.
        entriesRef().orderByChild("index").addListenerForSingleValueEvent(Values { snapshot ->
            snapshot.children.forEach { child -> stored.add(child.getValue(Entry::class.java)!!.also { it.key = child.key }) }
        })
        idle()
        return stored
    }

    @Test
    fun aSharedLinkIsFetchedEditedAndSaved() {
        signIn()
        // The link sits inside other text, so Catcher has to pick it out of the shared sentence.
        val catcher = open(share("Listen to this: ${link("abc")} !"))
        waitFor("the page and cover") { loaded(catcher) }
        val primary = catcher.findViewById<EditText>(R.id.primary)
        assertEquals("Title ABC", primary.text.toString())
        assertEquals("Artist ABC", catcher.findViewById<EditText>(R.id.secondary).text.toString())

        primary.setText("My title")
        catcher.onOptionsItemSelected(RoboMenuItem(R.id.finish))
        waitFor("the save") { stored().isNotEmpty() }
        // The cache keeps the new entry at once, for the widgets and the notification.
        assertEquals("My title", PersistentCache.entries!!.single().titlePrimary)

        val saved = stored().single()
        // The saved cover is the one the page's cover-img points at. Resolved against the server,
        // it equals cover("abc") for this test's run; the secondary title is the fetched one, left
        // unedited.
        assertEquals(listOf("My title", "Artist ABC", "track", cover("abc")), listOf(saved.titlePrimary, saved.titleSecondary, saved.type, saved.imageUrl))
        assertEquals(link("abc"), saved.sharedUrl)
        assertTrue(catcher.isFinishing)
        // Sign opens next, and its list hands the new entry on to the cache.
        val toSign = shadowOf(catcher).nextStartedActivity
        assertEquals(Sign::class.java.name, toSign.component?.className)
        Robolectric.buildActivity(Sign::class.java, toSign).setup()
        idle()
        assertEquals("My title", PersistentCache.entries!!.single().titlePrimary)
    }

    @Test
    fun anEditedEntryIsUpdatedByItsKey() {
        signIn()
        seedThree()
        // The cache is filled with the stored list so that the edit has a cached copy to replace
        // by key.
        PersistentCache.entries = stored().toMutableList()
        // stored() is in index order, so [1] is entry B.
        val entry = stored()[1]
        val catcher = open(Intent(app, Catcher::class.java).putExtra(Catcher.ARG_ENTRY, entry))
        waitFor("the cover") { loaded(catcher) }

        catcher.findViewById<EditText>(R.id.secondary).setText("Someone else")
        catcher.onOptionsItemSelected(RoboMenuItem(R.id.finish))
        idle()

        // Only B changes and the order holds, in the database and in the cache alike.
        assertEquals(listOf("Artist A", "Someone else", "Artist C"), stored().map { it.titleSecondary })
        assertEquals(listOf("Artist A", "Someone else", "Artist C"), PersistentCache.entries!!.map { it.titleSecondary })
        assertEquals(Sign::class.java.name, shadowOf(catcher).nextStartedActivity.component?.className)
    }

    @Test
    fun checkedMistakesAreToldAndNothingIsSaved() {
        // Not signed in.
        var catcher = open(share(link("abc")))
        // Without a signed-in user, Catcher finishes at once with a toast.
        assertTrue(catcher.isFinishing)
        assertEquals(app.getString(R.string.not_logged_in), ShadowToast.getTextOfLatestToast())

        signIn()
        // Text with no link the music app shares.
        catcher = open(share("no link here, only http://example.org/page"))
        assertTrue(catcher.isFinishing)
        assertEquals(app.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast())

        // A page that fails to load.
        catcher = open(share(link("gone")))
        // A path containing "gone" gets a 404 from the test server. The fetch then fails in the
        // background, so the finish has to be waited for.
        waitFor("the failure") { catcher.isFinishing }
        assertEquals(app.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast())

        // A cover that fails to load: told, and the progress goes.
        catcher = open(Intent(app, Catcher::class.java).putExtra(Catcher.ARG_ENTRY, Entry(link("a"), cover("gone"), "A", "B", "track", 0)))
        waitFor("the failed cover") { catcher.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(app.getString(R.string.image_loading_issue), ShadowToast.getTextOfLatestToast())
        // None of the four cases wrote to the entries node.
        assertTrue(stored().isEmpty())
    }
}
