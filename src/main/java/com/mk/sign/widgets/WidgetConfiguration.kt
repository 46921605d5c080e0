/*
 * Lets the user pick a category when an app widget is placed, returning the result the widget host
 * expects. onCreate marks the result as cancelled and opens the category dialog. Cancelling
 * finishes with that result. A selection stores the category under the widget id from the launch
 * intent, refreshes widgets and returns RESULT_OK with that id.
 */
package com.mk.sign.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Toast
import com.mk.sign.R
import com.mk.sign.data.PersistentCache
import com.mk.sign.utilities.Dialogs
import com.mk.sign.utilities.updateWidgets

class WidgetConfiguration : Activity(), Dialogs.WidgetCategoryCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything else so that finishing without a selection reports the widget as
        // cancelled to the host.
        setResult(RESULT_CANCELED)

        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)))

        Dialogs.showWidgetCategories(this, this)
    }

    override fun onCategorySelectionCancelled() {
        finish()
    }

    override fun onCategorySelected(index: Int, categoryKey: String?) {
        val extras = intent?.extras
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent; the storing and
            // finishing steps below still run with that value.
            val widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            Log.d(TAG, "Id: $widgetId - $index - $categoryKey")
            if (categoryKey != null) {
                PersistentCache.setWidgetConfigById(widgetId, categoryKey)
            }
            updateWidgets()
            finishConfiguration(widgetId)
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun finishConfiguration(widgetId: Int) {
        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        }
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }

    companion object {
        private val TAG = "WidgetConfiguration"
    }
}
