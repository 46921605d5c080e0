/*
 * Feeds the rows of the list widget from a sorted snapshot of the stored entries. The service
 * sorts them when it is constructed, and the factory it returns reads that shared list.
 * onDataSetChanged replaces the list whenever the host requests fresh data. Each row shows the
 * image and the primary and secondary titles in the widget text colours. Each row also carries its
 * position as a fill-in extra, which ListWidgetProvider's click template turns into a broadcast
 * with the tapped index.
 */
package com.mk.sign.entries.widgets.list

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
import com.mk.sign.utilities.widgetPrimaryTextColor
import com.mk.sign.utilities.widgetSecondaryTextColor

class ListWidgetService : RemoteViewsService() {
    private val TAG = "ListWidgetService"
    private var entries: List<Entry>? = sortEntries(storedEntries)
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ListEventView()
    }

    inner class ListEventView : RemoteViewsFactory {
        override fun getCount(): Int {
            return if (entries != null) {
                entries!!.size
            } else 0

        }

        override fun getViewAt(index: Int): RemoteViews? {
            // INVALID_POSITION is -1, so this check returns null instead of indexing the list with
            // -1.
            return if (index != INVALID_POSITION) {
                val entry: Entry? = if (entries != null) {
                    entries!![index]
                } else {
                    null
                }
                val views = RemoteViews(packageName, R.layout.widget_list_item)
                // With a null list, the row keeps the layout's defaults but still gets the click
                // intent below.
                entry?.let {
                    views.setImageViewBitmap(R.id.entryImage, loadImage(entry.imageUrl,true))
                    views.setTextViewText(R.id.entryPrimary, entry.titlePrimary)
                    views.setTextViewText(R.id.entrySecondary, entry.titleSecondary)
                    views.setTextColor(R.id.entryPrimary, widgetPrimaryTextColor)
                    views.setTextColor(R.id.entrySecondary, widgetSecondaryTextColor)
                    views.setInt(R.id.root, "setBackgroundColor", widgetBgItemColor)
                }


                val intent = Intent()
                intent.putExtra(ListWidgetProvider.ARG_CLICK_ENTRY_INDEX, index)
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

        /**
         * Positions double as ids, so an id stays tied to a row position, not to a particular
         * entry, across refreshes that reorder the list.
         */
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
            // Restoring right after the read puts this binder thread back under the caller's
            // identity for the host's later calls.
            Binder.restoreCallingIdentity(identityToken)

        }

        override fun onDestroy() {}
    }
}
