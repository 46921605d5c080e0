/*
 * Supplies the item views for the grid widget's collection. onGetViewFactory reads the widget id
 * that GridWidgetProvider encoded in the service intent's data URI and creates one GridEventView
 * for it. The host calls the factory's onDataSetChanged to load that widget's filtered entries,
 * and calls it again after the provider notifies a change. getViewAt turns one entry into an item
 * view, reading colors and the cover and secondary-text settings on every call. Each item carries
 * its entry's sharedUrl as a fill-in extra for the provider's click template.
 */
package com.mk.sign.widgets.grid

import android.content.Intent
import android.os.Binder
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.mk.sign.R
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.filterEntriesByCategory
import com.mk.sign.utilities.isWidgetHideCovers
import com.mk.sign.utilities.isWidgetHideSecondaryText
import com.mk.sign.utilities.loadImage
import com.mk.sign.utilities.getWidgetInnerBackgroundColor
import com.mk.sign.utilities.getWidgetPrimaryTextColor
import com.mk.sign.utilities.getWidgetSecondaryTextColor

class GridWidgetService : RemoteViewsService() {
    companion object {
        private val TAG = "GridWidgetService"
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The widget id is carried as the scheme-specific part of the data URI
        val appWidgetId = Integer.parseInt(intent.data?.schemeSpecificPart)
        return GridEventView(appWidgetId)
    }

    inner class GridEventView(val id: Int) : RemoteViewsFactory {
        /**
         * Null until the first onDataSetChanged, so getCount reports 0 until then.
         */
        private var entries: List<Entry>? = null

        override fun onCreate() {}

        override fun onDataSetChanged() {
            Log.d(TAG, "onDataSetChanged: ")
            // Clearing the caller identity makes the cache reads run as this app, not as the host
            // process that made the binder call. The saved token puts the caller identity back
            // afterwards.
            val identityToken = Binder.clearCallingIdentity()
            entries = filterEntriesByCategory(
                PersistentCache.entries,
                PersistentCache.getWidgetConfigById(
                    id
                )
            )
            Binder.restoreCallingIdentity(identityToken)
        }

        override fun onDestroy() {}

        override fun getCount(): Int {
            return entries?.size ?: 0
        }

        override fun getViewAt(i: Int): RemoteViews? {
            // getLoadingView returns null, so the host falls back to its default loading view.
            if (i == AdapterView.INVALID_POSITION) return loadingView
            // An index outside the list gives null here, and the item is returned as a bare layout
            // with no text, colors or click.
            val entry = entries?.getOrNull(i)
            val rv = RemoteViews(packageName, R.layout.widget_grid_item)
            if (entry != null) {
                if (isWidgetHideCovers())
                    rv.setViewVisibility(R.id.entryImage, View.GONE)
                else {
                    rv.setViewVisibility(R.id.entryImage, View.VISIBLE)
                    try {
                        // On an exception the item keeps the layout's own image, and the failure
                        // is only logged.
                        rv.setImageViewBitmap(R.id.entryImage, loadImage(entry.imageUrl, true, 200))
                    } catch (e: Exception) {
                        Log.d(TAG, "Loading image failed. ")
                    }
                }
                rv.setTextViewText(R.id.entryPrimary, entry.titlePrimary)
                if (isWidgetHideSecondaryText())
                    rv.setViewVisibility(R.id.entrySecondary, View.GONE)
                else {
                    rv.setViewVisibility(R.id.entrySecondary, View.VISIBLE)
                    rv.setTextViewText(R.id.entrySecondary, entry.titleSecondary)
                }
                rv.setTextColor(R.id.entryPrimary, getWidgetPrimaryTextColor())
                rv.setTextColor(R.id.entrySecondary, getWidgetSecondaryTextColor())
                rv.setInt(R.id.root, "setBackgroundColor", getWidgetInnerBackgroundColor())
                // Carries only the extra; the provider's template supplies the target class and
                // the ARG_CLICK_ENTRY action.
                val clickIntent = Intent()
                clickIntent.putExtra(GridWidgetProvider.ARG_CLICK_ENTRY, entry.sharedUrl)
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

        /**
         * Ids are list positions, not tied to an entry, which matches hasStableIds returning
         * false.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }
    }
}
