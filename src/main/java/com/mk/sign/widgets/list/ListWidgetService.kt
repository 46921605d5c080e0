/*
 * Supplies the rows for the list widget. onGetViewFactory reads the widget id from the adapter
 * intent and hands it to a factory. That factory's onDataSetChanged filters the cached entries by
 * the instance's config into entries, which getCount and getViewAt read. Each row is styled from
 * widget preferences and carries a fill-in intent with the entry's sharedUrl, which completes
 * ListWidgetProvider's click template.
 */
package com.mk.sign.widgets.list

import android.content.Intent
import android.os.Binder
import android.util.Log
import android.view.Gravity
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

class ListWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // ListWidgetProvider builds data as content:<id>, so widget 42 yields the scheme-specific
        // part "42".
        val widgetId = Integer.parseInt(intent.data!!.schemeSpecificPart)
        return ListEventView(widgetId)
    }

    inner class ListEventView(val id: Int) : RemoteViewsFactory {

        private var entries: List<Entry>? = null

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // This runs on a binder call from the widget host, so the caller's identity is cleared
            // while the cache is read and then restored.
            val identityToken = Binder.clearCallingIdentity()
            entries = filterEntriesByCategory(
                PersistentCache.entries,
                PersistentCache.getWidgetConfigById(id)
            )
            Binder.restoreCallingIdentity(identityToken)
        }

        override fun onDestroy() {}

        override fun getCount(): Int {
            // Until the first onDataSetChanged, entries is null and the count is zero, which shows
            // the provider's empty view.
            return entries?.size ?: 0
        }

        override fun getViewAt(pos: Int): RemoteViews? {
            if (pos == AdapterView.INVALID_POSITION) { // -1
                return loadingView
            }
            // An out-of-range position yields a blank row with no click intent.
            val entry = entries?.getOrNull(pos)
            val row = RemoteViews(packageName, R.layout.widget_list_item)
            if (entry != null) {
                if (isWidgetHideCovers()) {
                    row.setViewVisibility(R.id.entryImage, View.GONE)
                    // With covers hidden the text is centred; otherwise it aligns to the start
                    // beside the image.
                    row.setInt(R.id.textContainer, "setGravity", Gravity.CENTER)
                } else {
                    row.setInt(R.id.textContainer, "setGravity", Gravity.START)
                    row.setViewVisibility(R.id.entryImage, View.VISIBLE)
                    try {
                        row.setImageViewBitmap(
                            R.id.entryImage, loadImage(entry.imageUrl, true, 200)
                        )
                    } catch (ex: Exception) {
                        Log.d(TAG, "Loading image failed. ")
                    }
                }

                row.setTextViewText(R.id.entryPrimary, entry.titlePrimary)
                if (isWidgetHideSecondaryText()) {
                    row.setViewVisibility(R.id.entrySecondary, View.GONE)
                } else {
                    row.setViewVisibility(R.id.entrySecondary, View.VISIBLE)
                    row.setTextViewText(R.id.entrySecondary, entry.titleSecondary)
                }
                row.setTextColor(R.id.entryPrimary, getWidgetPrimaryTextColor())
                row.setTextColor(R.id.entrySecondary, getWidgetSecondaryTextColor())
                row.setInt(R.id.root, "setBackgroundColor", getWidgetInnerBackgroundColor())

                val clickIntent = Intent()
                clickIntent.putExtra(ListWidgetProvider.ARG_CLICK_ENTRY, entry.sharedUrl)
                row.setOnClickFillInIntent(R.id.root, clickIntent)
            }
            return row
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemId(pos: Int): Long {
            // Ids are only positions and hasStableIds is false, so the host cannot match rows by
            // id across data changes.
            return pos.toLong()
        }

        override fun hasStableIds(): Boolean {
            return false
        }
    }

    companion object {
        private val TAG = "ListWidgetService"
    }
}
