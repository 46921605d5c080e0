/*
 * Stores entries and per-widget category strings on disk with Paper, each in its own book. Entries
 * are saved as one whole list under a single key, and widget configs are keyed by the widget id as
 * text. clean wipes both books.
 */
package com.mk.sign.data

import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.getPrefEntries
import io.paperdb.Paper

object PersistentCache {

    private const val PAPER_DB_ENTRIES = "paper_db_entries"
    private const val PAPER_DB_KEY_ENTRIES = "paper_db_key_entries"
    private const val PAPER_DB_WIDGET_CONFIG = "paper_db_widget_config"

    fun clean() {
        cleanEntries()
        cleanWidgetConfigs()
    }

    private fun cleanEntries() = Paper.book(PAPER_DB_ENTRIES).destroy()
    private fun cleanWidgetConfigs() = Paper.book(PAPER_DB_WIDGET_CONFIG).destroy()


    /**
     * A null list deletes the stored key, so reading then falls back to getPrefEntries.
     */
    var entries: MutableList<Entry>?
        get() = Paper.book(PAPER_DB_ENTRIES).read<MutableList<Entry>>(PAPER_DB_KEY_ENTRIES) ?: getPrefEntries()
        set(entries) {
            entries?.let {
                Paper.book(PAPER_DB_ENTRIES).write(PAPER_DB_KEY_ENTRIES, entries)
            } ?: Paper.book(PAPER_DB_ENTRIES).delete(PAPER_DB_KEY_ENTRIES)
        }


    /**
     * A widget id of 7 is stored under the key "7", overwriting any earlier category.
     */
    fun setWidgetConfigById(id: Int, category: String) =
            Paper.book(PAPER_DB_WIDGET_CONFIG).write(id.toString(), category)

    /**
     * Returns null when no category was saved for that id.
     */
    fun getWidgetConfigById(id: Int) =
            Paper.book(PAPER_DB_WIDGET_CONFIG).read<String>(id.toString())
}
