/*
 * Supplies the cover images shown in the image-grid widget. The service parses the widget id from
 * the data URI and gives that widget its own GridEventView. The factory caches the
 * category-filtered entries in onDataSetChanged and builds an image-only item for each position,
 * with the entry's sharedUrl attached as the click extra. onDestroy empties that cache.
 */
package com.mk.sign.widgets.grid_images

import android.content.Intent
import android.os.Binder
import android.util.Log
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.mk.sign.R
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.filterEntriesByCategory
import com.mk.sign.utilities.loadImage
import com.mk.sign.utilities.getWidgetInnerBackgroundColor

class GridImagesWidgetService : RemoteViewsService() {
    companion object {
        private val TAG = "GridImagesWidgetService"
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The widget id is carried as the scheme-specific part of the data URI
        val appWidgetId = Integer.parseInt(intent.data?.schemeSpecificPart)
        return GridEventView(appWidgetId)
    }

    inner class GridEventView(val id: Int) : RemoteViewsFactory {
        private var entries: MutableList<Entry>? = null

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // The cache is read under this app's own identity instead of the calling host's, and
            // the token restores the caller identity afterwards.
            val identityToken = Binder.clearCallingIdentity()
            entries = filterEntriesByCategory(
                PersistentCache.entries,
                PersistentCache.getWidgetConfigById(
                    id
                )
            )
            Binder.restoreCallingIdentity(identityToken)
        }

        override fun onDestroy() {
            // After clearing, getCount returns 0 until onDataSetChanged loads a list again.
            entries?.clear()
        }

        override fun getCount(): Int {
            return entries?.size ?: 0
        }

        override fun getViewAt(i: Int): RemoteViews? {
            // Returns the null from getLoadingView, so the host shows its default loading view.
            if (i == AdapterView.INVALID_POSITION) return loadingView
            // A position past the end yields null, and the item is returned as an empty layout
            // without image or click.
            val entry = entries?.getOrNull(i)
            val rv = RemoteViews(packageName, R.layout.widget_grid_images_item)
            if (entry != null) {
                try {
                    // An exception leaves the layout's default image in place and is only logged.
                    rv.setImageViewBitmap(R.id.entryImage, loadImage(entry.imageUrl, true, 200))
                } catch (e: Exception) {
                    Log.d(TAG, "Loading image failed. ")
                }
                rv.setInt(R.id.root, "setBackgroundColor", getWidgetInnerBackgroundColor())
                // The provider's template supplies the action, and this intent adds only the
                // entry's URL.
                val clickIntent = Intent()
                clickIntent.putExtra(GridImagesWidgetProvider.ARG_CLICK_ENTRY, entry.sharedUrl)
                rv.setOnClickFillInIntent(R.id.root, clickIntent)
            }
            return rv
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(i: Int): Long {
            // The id is the position, so it changes whenever the filtered list shifts, which
            // matches hasStableIds being false.
            return i.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }
    }
}
