/*
 * Supplies the grid widget's cell views. The service keeps a sorted entry list, and its inner
 * factory reloads that list on onDataSetChanged. The factory turns each position into a
 * RemoteViews with image, titles, colours and a click fill-in intent. That intent carries the
 * position, which GridWidgetProvider's click template receives. The service and every factory it
 * returns share the same list.
 */
package com.mk.sign.entries.widgets.grid

import android.content.Intent
import android.os.Binder
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.mk.sign.R
import com.mk.sign.data.Entry
import com.mk.sign.utilities.getEntries
import com.mk.sign.utilities.getWidgetBgItemColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.getWidgetSecondaryTextColor
import com.mk.sign.utilities.loadImage
import com.mk.sign.utilities.sortEntries

class GridWidgetService : RemoteViewsService() {
    private val TAG = "ListWidgetService"
    /**
     * Loaded once when the service is constructed, then replaced on each onDataSetChanged.
     */
    private var entries: List<Entry>? = getEntries().sortEntries()

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return GridEventView()
    }

    inner class GridEventView : RemoteViewsFactory {

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // Reload with this app's identity rather than the calling launcher's
            val identityToken = Binder.clearCallingIdentity()

            entries = getEntries().sortEntries()

            // The identity must be restored so that later binder work runs as the caller again.
            Binder.restoreCallingIdentity(identityToken)
        }

        override fun onDestroy() {}

        override fun getCount(): Int {
            // A null list counts as zero items, so the widget's empty view shows.
            return if (entries != null) entries!!.size else 0
        }

        override fun getViewAt(index: Int): RemoteViews? {
            // An index of -1 yields no view; with a null list, a view that has no content but does
            // have the click intent is still returned.
            if (index != -1) {
                val item = if (entries != null) entries!![index] else null

                val remoteViews = RemoteViews(packageName, R.layout.widget_grid_item)

                if (item != null) {
                    remoteViews.run {
                        setImageViewBitmap(R.id.entryImage, loadImage(item.imageUrl, true))

                        setTextViewText(R.id.entryPrimary, item.titlePrimary)
                        setTextViewText(R.id.entrySecondary, item.titleSecondary)

                        setTextColor(R.id.entryPrimary, getWidgetPrimaryTextColor())
                        setTextColor(R.id.entrySecondary, getWidgetSecondaryTextColor())

                        setInt(R.id.root, "setBackgroundColor", getWidgetBgItemColor())
                    }
                }

                val fillInIntent = Intent()
                // This position is the index the click handler reads, so it refers to the sorted
                // order used here.
                fillInIntent.putExtra(GridWidgetProvider.ARG_CLICK_ENTRY_INDEX, index)
                remoteViews.setOnClickFillInIntent(R.id.root, fillInIntent)

                return remoteViews
            }
            return null
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * The item id equals the position; for example, cell 3 has id 3.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
