/*
 * Checks launcher shortcuts made from entries through the ShortcutManager system service:
 * updateDynamicShortcuts publishes cached entries, and the list's long-press menu pins one. Both
 * tests poll with waitFor until the shortcuts appear before reading them.
 */
package com.mk.sign

import android.content.Intent
import android.content.pm.ShortcutManager
import android.support.v7.widget.RecyclerView
import com.mk.sign.data.PersistentCache
import com.mk.sign.sign.Sign
import com.mk.sign.utilities.getSpotifyUri
import com.mk.sign.utilities.updateDynamicShortcuts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Dynamic shortcuts, and the list's Create shortcut: launcher shortcuts that open entries. */
class ShortcutTest : AppTest() {

    private val shortcuts get() = app.getSystemService(ShortcutManager::class.java)

    @Test
    fun upToFourEntriesBecomeDynamicShortcuts() {
        // Five entries are cached but only four become shortcuts, labelled title, dash, artist;
        // both lists are sorted so the manager's order does not matter.
        PersistentCache.entries = listOf("a", "b", "c", "d", "e").mapIndexed { i, id -> entry(id, "track", i) }.toMutableList()
        updateDynamicShortcuts()
        waitFor("the shortcuts") { shortcuts.dynamicShortcuts.size == 4 }
        assertEquals(listOf("A", "B", "C", "D").map { "Title $it - Artist $it" }, shortcuts.dynamicShortcuts.map { it.shortLabel.toString() }.sorted())
        assertEquals(listOf("a", "b", "c", "d").map { getSpotifyUri(link(it)) }, shortcuts.dynamicShortcuts.map { it.intent!!.dataString }.sorted())
    }

    @Test
    fun theListPinsAShortcutForAnEntry() {
        signIn()
        val entries = seedThree()
        val sign = Robolectric.buildActivity(Sign::class.java, Intent(app, Sign::class.java)).setup().get()
        idle()
        // A long press on the third row opens its menu, where item 1 is Create shortcut.
        sign.findViewById<RecyclerView>(R.id.entries).getChildAt(2).performLongClick()
        idle()
        chooseItem(1)
        waitFor("the pinned shortcut") { shortcuts.pinnedShortcuts.isNotEmpty() }
        val pinned = shortcuts.pinnedShortcuts.single()
        assertEquals("Title C - Artist C", pinned.shortLabel.toString())
        // The pinned intent carries the entry's link converted to a music URI.
        assertEquals(getSpotifyUri(entries[2].sharedUrl), pinned.intent!!.dataString)
    }
}
