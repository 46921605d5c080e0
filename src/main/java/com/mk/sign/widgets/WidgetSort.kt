/*
 * Shows a centered popup menu of sort orders for one home-screen widget and stores the choice in
 * that widget's saved config. onCreate reads the widget id from the intent extras, loads the
 * matching config from PersistentCache, then schedules showPopUp. Picking an item sets
 * config.sort, and saveConfig persists it, refreshes the widgets and finishes the activity.
 * Dismissing the menu also finishes the activity.
 */
package com.mk.sign.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.PopupMenu
import com.mk.sign.R
import com.mk.sign.bases.SignActivity
import com.mk.sign.data.PersistentCache
import com.mk.sign.utilities.Sort
import com.mk.sign.utilities.updateWidgets
import com.mk.sign.widgets.models.WidgetConfig

class WidgetSort : SignActivity() {

    companion object {
        private val TAG = "WidgetSort"
    }

    private var widgetId: Int = -1
    private var config: WidgetConfig = WidgetConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_sort)
        // This activity only ever sets the cancelled result.
        setResult(Activity.RESULT_CANCELED)
        intent?.extras?.let {
            // If the extra is absent, the id becomes INVALID_APPWIDGET_ID. If there are no extras
            // at all, the id stays -1 and the config keeps its defaults.
            widgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            config = PersistentCache.getWidgetConfigById(widgetId)
        }

        Log.d(TAG, "onCreate: $widgetId - $config")

        // The no-argument Handler posts to this thread's looper, so the popup opens 300 ms after
        // creation.
        Handler().postDelayed({ showPopUp() }, 300)
    }


    private fun showPopUp() {
        val context = ContextThemeWrapper(this, R.style.PopupMenu)

        val popup = PopupMenu(context, findViewById(R.id.viewCenter))
        popup.inflate(R.menu.menu_sort)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) popup.gravity = Gravity.CENTER

        popup.setOnDismissListener { finish() }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.primaryASC -> config.sort = Sort.PRIMARY_ASC
                R.id.primaryDESC -> config.sort = Sort.PRIMARY_DESC
                R.id.secondaryASC -> config.sort = Sort.SECONDARY_ASC
                R.id.secondaryDESC -> config.sort = Sort.SECONDARY_DESC
            }
            // Any click saves the config. An id not matched above leaves sort unchanged.
            saveConfig()
            false
        }


        // The delayed call may run after the activity has started finishing. This check skips
        // showing the popup in that case.
        if (!(isFinishing || isDestroyed)) popup.show()
    }

    private fun saveConfig() {
        PersistentCache.setWidgetConfigById(widgetId, config)
        updateWidgets()
        finish()
    }
}
