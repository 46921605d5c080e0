/*
 * Supplies the cell views for a grid app widget from a sorted snapshot of the stored entries. The
 * service sorts the entries once when it is constructed, and the factory it returns reads that
 * shared list. onDataSetChanged replaces the list whenever the host asks for fresh data. Each cell
 * shows the entry's image on a tinted background and carries its own position as a fill-in extra.
 * The host merges that extra into the click template set by GridImagesWidgetProvider, so a tap
 * reaches that provider with the index.
 */
package com.mk.sign.entries.widgets.grid_images

import android.content.Intent
import android.os.Binder
import android.widget.AdapterView.INVALID_POSITION
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.mk.sign.R
import com.mk.sign.data.Entry
import com.mk.sign.utilities.entries as storedEntries
import com.mk.sign.utilities.loadImage
import com.mk.sign.utilities.sortEntries
import com.mk.sign.utilities.widgetBgItemColor

class GridImageWidgetService : RemoteViewsService() {
    private val TAG = "ListWidgetService"
    /**
     * Every factory this service returns reads this one field; if it is null, getCount reports 0
     * and the host shows the empty view set by the provider.
     */
    private var entries: List<Entry>? = sortEntries(storedEntries)
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return GridEventView()
    }

    inner class GridEventView : RemoteViewsFactory {
        override fun getCount(): Int {
            return if (entries != null) {
                entries!!.size
            } else 0

        }

        override fun getViewAt(index: Int): RemoteViews? {
            return if (index != INVALID_POSITION) {
                val entry: Entry? = if (entries != null) {
                    entries!![index]
                } else {
                    null
                }
                val views = RemoteViews(packageName, R.layout.widget_grid_images_item)
                entry?.let {
                    views.setImageViewBitmap(R.id.entryImage, loadImage(entry.imageUrl,true))
                    views.setInt(R.id.root, "setBackgroundColor", widgetBgItemColor)
                }


                val intent = Intent()
                // For example, tapping the third cell sends index 2, and without this extra the
                // provider would read its default of -1.
                intent.putExtra(GridImagesWidgetProvider.ARG_CLICK_ENTRY_INDEX, index)
                views.setOnClickFillInIntent(R.id.root, intent)
                views
            } else {
                null
            }
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        override fun onCreate() {

        }


        override fun onDataSetChanged() {
            // Read the stored entries with the app's own identity, not the caller's
            val identityToken = Binder.clearCallingIdentity()
            entries = sortEntries(storedEntries)
            Binder.restoreCallingIdentity(identityToken)

        }

        override fun onDestroy() {}
    }
}
