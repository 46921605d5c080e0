/*
 * Presenter behind Catcher. It fetches an entry from a Spotify link off the main thread, and it
 * writes saved or edited entries to Firebase and to the cached list in PersistentCache before
 * passing that list to update. Results reach the screen only through the nullable view reference.
 */
package com.mk.sign.catcher

import android.content.Context
import com.mk.sign.bases.mvp.BasePresenter
import com.mk.sign.data.Firebase
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.extractSpotifyUrl
import com.mk.sign.utilities.fetchData
import com.mk.sign.utilities.update
import java.util.concurrent.Future
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CatcherPresenter(private var ctx: Context, var view: CatcherView.View?) : BasePresenter(), CatcherView.Actions {

    override fun loadData(text: String?) {
        // A future is created only when a link is extracted; if it stays null, the view gets
        // onFetchFailed at once. For a found link the fetch runs in doAsync and the answer is
        // posted back on the UI thread.
        var future: Future<*>? = null
        val urlSpotify = text?.let { extractSpotifyUrl(it) }
        if (urlSpotify != null)
            future = doAsync {
                val entry = fetchData(urlSpotify)
                uiThread {
                    if (entry != null)
                        view?.onFetchSuccessful(entry)
                    else
                        view?.onFetchFailed()
                }
            }
        if (future == null) view?.onFetchFailed()
    }

    override fun saveEntry(entry: Entry?) {
        if (entry != null) {
            Firebase.addEntry(entry)
            val entries = PersistentCache.entries
            // The index is the list size before adding, so it is 3 for a list of three, or 0 when
            // the cache has no list.
            entry.index = entries?.size ?: 0
            entries?.add(entry)
            update(entries)
        }
    }

    override fun updateEntry(entry: Entry?) {
        if (entry != null) {
            entry.key?.also { Firebase.changeEntry(entry, it) }
            val entries = PersistentCache.entries
            // Matches by key and replaces the cached item in place. If no cached item has that
            // key, the list goes to update unchanged.
            entries?.firstOrNull { it.key == entry.key }?.also {
                val index = entries.indexOf(it)
                if (index != -1) entries[index] = entry
            }
            update(entries)
        }
    }

    companion object {

        private val TAG: String? = "CatcherPresenter"
    }
}
