package com.mk.sign.entries.adapters

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.mk.sign.R
import com.mk.sign.catcher.Catcher
import com.mk.sign.data.Firebase
import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.createShortcut
import com.mk.sign.utilities.getType
import com.mk.sign.utilities.openSpotifyUri
import com.mk.sign.utilities.update

/**
 * Mirrors the user's entries node, kept in index order, and shows it as rows. Every child event
 * places or removes one entry by its snapshot key.
 */
class EntryAdapter(private val act: Activity) : RecyclerView.Adapter<EntryAdapter.EntryHolder>(), ChildEventListener {

    /**
     * Firebase.appendEntryChildListener reports through this when the first load has finished or
     * was cancelled.
     */
    interface Status {
        fun onLoaded()
        fun onCancelled()
    }

    private val entries = mutableListOf<Entry>()

    // The children that arrive before onLoaded are the first load; the cache is written once at
    // its end and after every later change.
    private var loaded = false

    private var touchHelper: ItemTouchHelper? = null

    override fun getItemCount(): Int = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryHolder =
            EntryHolder(LayoutInflater.from(parent.context).inflate(R.layout.entry_item, parent, false))

    override fun onBindViewHolder(holder: EntryHolder, position: Int) {
        val entry = entries[position]
        Glide.with(act)
                .load(entry.imageUrl)
                .apply(RequestOptions.centerCropTransform())
                .into(holder.image)
        holder.primary.text = entry.titlePrimary
        holder.secondary.text = entry.titleSecondary
        holder.type.text = getType(entry.type)
        holder.itemView.setOnClickListener { openSpotifyUri(entry.sharedUrl) }
        holder.itemView.setOnLongClickListener {
            showOptions(entry)
            true
        }
        // Dragging starts from the handle, so a long press on the row stays free for the options.
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN)
                touchHelper?.startDrag(holder)
            false
        }
    }

    private fun showOptions(entry: Entry) {
        MaterialDialog.Builder(act)
                .items(act.getString(R.string.entries_edit), act.getString(R.string.entries_create_shortcut), act.getString(R.string.entries_delete))
                .itemsCallback { _, _, position, _ ->
                    when (position) {
                        0 -> act.startActivity(Intent(act, Catcher::class.java).putExtra(Catcher.ARG_ENTRY, entry))
                        1 -> createShortcut(act, entry)
                        // The database answers with onChildRemoved, which takes the row and the
                        // cached copy away.
                        2 -> entry.key?.let { Firebase.deleteEntry(it) }
                    }
                }
                .show()
    }

    fun attachTo(recyclerView: RecyclerView) {
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun isLongPressDragEnabled(): Boolean = false

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                move(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                storeOrder()
            }
        })
        touchHelper?.attachToRecyclerView(recyclerView)
    }

    fun move(from: Int, to: Int) {
        entries.add(to, entries.removeAt(from))
        notifyItemMoved(from, to)
    }

    /**
     * Gives every entry its list position as index and stores the ones that changed. All local
     * indexes are set before the first write, because the database answers each write with a
     * change that is placed by index among the others.
     */
    fun storeOrder() {
        val changed = entries.filterIndexed { i, entry -> entry.index != i }
        entries.forEachIndexed { i, entry -> entry.index = i }
        changed.forEach { entry -> entry.key?.let { Firebase.setEntryIndex(entry.index, it) } }
    }

    fun onLoaded() {
        loaded = true
        update(entries)
    }

    override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) = place(snapshot)

    override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) = place(snapshot)

    override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) = place(snapshot)

    override fun onChildRemoved(snapshot: DataSnapshot?) {
        val position = entries.indexOfFirst { it.key == snapshot?.key }
        if (position != -1) {
            entries.removeAt(position)
            notifyItemRemoved(position)
            changed()
        }
    }

    override fun onCancelled(error: DatabaseError?) {}

    /**
     * Puts the snapshot's entry after every entry whose index is not greater, replacing the entry
     * with the same key.
     */
    private fun place(snapshot: DataSnapshot?) {
        val entry = snapshot?.getValue(Entry::class.java) ?: return
        entry.key = snapshot?.key
        val old = entries.indexOfFirst { it.key == entry.key }
        if (old != -1) entries.removeAt(old)
        val after = entries.indexOfFirst { it.index > entry.index }
        val position = if (after == -1) entries.size else after
        entries.add(position, entry)
        when (old) {
            -1 -> notifyItemInserted(position)
            position -> notifyItemChanged(position)
            else -> {
                notifyItemMoved(old, position)
                notifyItemChanged(position)
            }
        }
        changed()
    }

    private fun changed() {
        if (loaded) update(entries)
    }

    class EntryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.entryImage)
        val primary: TextView = view.findViewById(R.id.entryPrimary)
        val secondary: TextView = view.findViewById(R.id.entrySecondary)
        val type: TextView = view.findViewById(R.id.entryType)
        val handle: ImageView = view.findViewById(R.id.handle)
    }

    companion object {

        private val TAG = "EntryAdapter"
    }
}
