/*
 * Hosts the entries list. onCreateView builds an EntryAdapter, hooks it to the RecyclerView for
 * drag reordering, and registers it with Firebase, with this fragment as its Status. Firebase
 * reports the first load through onLoaded or onCancelled, and both hide the progress.
 * onDestroyView unregisters the adapter and drops the view references.
 */
package com.mk.sign.entries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.mk.sign.R
import com.mk.sign.data.Firebase
import com.mk.sign.entries.adapters.EntryAdapter
import com.mk.sign.sign.Sign

/**
 * The Entries tab: the adapter listens to the entries node from onCreateView to onDestroyView.
 */
class Entries : Fragment(), EntryAdapter.Status {

    private var adapter: EntryAdapter? = null
    private var progress: ProgressBar? = null
    private var message: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View? {
        val view = inflater.inflate(R.layout.entries, container, false)
        progress = view.findViewById(R.id.progress)
        message = view.findViewById(R.id.message)

        val adapter = EntryAdapter(requireActivity())
        val list = view.findViewById<RecyclerView>(R.id.entries)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // Without attachTo the adapter's touch helper stays null, and the row handles cannot start
        // a drag.
        adapter.attachTo(list)
        this.adapter = adapter

        Firebase.appendEntryChildListener(adapter, this)
        return view
    }

    override fun onLoaded() {
        progress?.visibility = View.GONE
        // The adapter writes its list on from here, not before. An empty list after the first load
        // opens the help page.
        adapter?.onLoaded()
        if (adapter?.itemCount == 0)
            Sign.displayHelpPage()
    }

    override fun onCancelled() {
        progress?.visibility = View.GONE
        message?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        adapter?.let { Firebase.removeEntryChildListener(it) }
        adapter = null
        progress = null
        message = null
        super.onDestroyView()
    }

    companion object {

        private val TAG = "Entries"
    }
}
