/*
 * Drives the Sign activity with entries seeded for the signed-in user and reads its RecyclerView
 * rows as lists of texts. openSign() builds the activity and calls idle(). chooseOption()
 * long-presses a row and picks an item from the menu that follows. Edits made in Catcher, deletes
 * and drag moves are checked in the rows, in PersistentCache.entries and in the user's entries
 * node read back with Values. An empty account lands on the Help page, and the menu leads to
 * Settings or reloads the entries.
 */
package com.mk.sign

import android.content.Intent
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.support.v7.widget.RecyclerView
import com.mk.sign.catcher.Catcher
import com.mk.sign.data.Firebase
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.entries.adapters.EntryAdapter
import com.mk.sign.settings.Settings
import com.mk.sign.sign.Sign
import com.mk.sign.utilities.getSpotifyUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The Sign screen, its Entries list and its Help page. */
class SignTest : AppTest() {

    private fun openSign(): Sign {
        val sign = Robolectric.buildActivity(Sign::class.java, Intent(app, Sign::class.java)).setup().get()
        idle()
        return sign
    }

    private fun list(sign: Sign) = sign.findViewById<RecyclerView>(R.id.entries)

    /**
     * Each row's texts in view order; for a seeded entry that is title, artist and category label.
     */
    private fun rows(sign: Sign) = list(sign).let { list ->
        (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /**
     * Option numbers follow the row menu as the tests use it: 0 edits, 1 creates a shortcut, 2
     * deletes.
     */
    private fun chooseOption(sign: Sign, row: Int, option: Int) {
        list(sign).getChildAt(row).performLongClick()
        idle()
        chooseItem(option)
    }

    @Test
    fun entriesShowInIndexOrderAndATapOpensTheMusicApp() {
        signIn()
        val entries = seedThree()
        val sign = openSign()

        // With entries present, the pager opens on page 0, the list.
        assertEquals(0, sign.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(listOf(
                listOf("Title A", "Artist A", "Artist"),
                listOf("Title B", "Artist B", "Track"),
                listOf("Title C", "Artist C", "Album")), rows(sign))
        // The loaded list is handed on to the cache.
        assertEquals(entries.map { it.sharedUrl }, PersistentCache.entries!!.map { it.sharedUrl })

        // A tap plays the entry by sending a play-from-search intent with its music URI.
        list(sign).getChildAt(1).performClick()
        val music = shadowOf(app).nextStartedActivity
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, music.action)
        assertEquals(getSpotifyUri(entries[1].sharedUrl), music.dataString)
    }

    @Test
    fun editOpensCatcherWithTheEntryAndDeleteRemovesIt() {
        signIn()
        seedThree()
        val sign = openSign()

        chooseOption(sign, 0, 0)
        val edit = shadowOf(sign).nextStartedActivity
        assertEquals(Catcher::class.java.name, edit.component?.className)
        // The entry travels to Catcher as a serializable extra under ARG_ENTRY.
        assertEquals("Title A", (edit.getSerializableExtra(Catcher.ARG_ENTRY) as Entry).titlePrimary)
        // Saving there changes the row.
        val catcher = Robolectric.buildActivity(Catcher::class.java, edit).setup().get()
        // The title is changed only once Catcher shows its data container.
        waitFor("the cover") { catcher.findViewById<View>(R.id.dataContainer).visibility == View.VISIBLE }
        catcher.findViewById<EditText>(R.id.primary).setText("Title Z")
        // The finish item saves the edit, and the Sign row shows the new title without reopening.
        catcher.onOptionsItemSelected(RoboMenuItem(R.id.finish))
        idle()
        assertEquals(listOf("Title Z", "Title B", "Title C"), rows(sign).map { it[0] })

        // Deleting the second row removes it from the list, the cache and the database alike; the
        // stored titles are sorted because the node's child order is not checked.
        chooseOption(sign, 1, 2)
        assertEquals(listOf("Title Z", "Title C"), rows(sign).map { it[0] })
        assertEquals(listOf("Title Z", "Title C"), PersistentCache.entries!!.map { it.titlePrimary })
        val stored = mutableListOf<String>()
        entriesRef().addListenerForSingleValueEvent(Values { snapshot ->
            snapshot.children.forEach { stored.add(it.getValue(Entry::class.java)!!.titlePrimary) }
        })
        idle()
        assertEquals(listOf("Title C", "Title Z"), stored.sorted())
    }

    @Test
    fun aDragStoresTheNewOrder() {
        signIn()
        seedThree()
        val sign = openSign()
        val adapter = list(sign).adapter as EntryAdapter

        // move changes only the adapter; storeOrder then writes each position as the entry's
        // index, so A moved to 2 puts B and C at 0 and 1.
        adapter.move(0, 2)
        adapter.storeOrder()
        idle()

        val indexes = mutableMapOf<String, Long>()
        entriesRef().orderByChild("index").addListenerForSingleValueEvent(Values { snapshot ->
            snapshot.children.forEach { indexes[it.getValue(Entry::class.java)!!.titlePrimary] = it.getValue(Entry::class.java)!!.index.toLong() }
        })
        idle()
        assertEquals(mapOf("Title B" to 0L, "Title C" to 1L, "Title A" to 2L), indexes)
        assertEquals(listOf("Title B", "Title C", "Title A"), rows(sign).map { it[0] })
    }

    @Test
    fun anEmptyListShowsTheHelpPage() {
        signIn()
        val sign = openSign()
        // With nothing seeded, the pager turns to page 1, the Help page, whose text mentions
        // Share.
        assertEquals(1, sign.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assert(shown(sign).any { it.contains("Share") })
    }

    @Test
    fun menuOpensSettingsAndUpdateReloadsTheEntries() {
        signIn()
        seedThree()
        val sign = openSign()
        // The cache is cleared first, so the count of 3 can only come from the reload that update
        // starts.
        PersistentCache.entries = null

        sign.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertEquals(Settings::class.java.name, shadowOf(sign).nextStartedActivity.component?.className)

        sign.onOptionsItemSelected(RoboMenuItem(R.id.update))
        idle()
        assertEquals(3, PersistentCache.entries!!.size)
        // The reload itself keeps the entries' keys, so they can be edited and deleted by key.
        PersistentCache.entries = null
        Firebase.loadEntries()
        val keys = mutableSetOf<String?>()
        entriesRef().addListenerForSingleValueEvent(Values { snapshot -> snapshot.children.forEach { keys.add(it.key) } })
        idle()
        // Every key in the database must appear on a cached entry after loadEntries, and no other
        // key.
        assertEquals(keys, PersistentCache.entries!!.map { it.key }.toSet())

        // Settings recreates Sign through its handle, which a destroyed Sign gives up.
        Robolectric.buildActivity(Sign::class.java).setup().destroy()
        assertNull(Sign.sign)
    }
}
