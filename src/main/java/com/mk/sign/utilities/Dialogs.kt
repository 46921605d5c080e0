/*
 * Builds the app's Material dialogs. Each dialog takes its background, title and content colours
 * from the activity's style attributes, so they follow the current theme. Choices are passed back
 * through lambdas or through WidgetCategoryCallback.
 */
package com.mk.sign.utilities

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.mk.sign.R

object Dialogs
{
    // Error dialog.
    fun error(act : Activity, title : String, desc : String)
    {
        MaterialDialog.Builder(act)
                .backgroundColor(act.getStyleColor(R.attr.background1))
                .titleColor(act.getStyleColor(R.attr.text1))
                .contentColor(act.getStyleColor(R.attr.text2))
                .title(title)
                .content(desc)
                .positiveText(android.R.string.ok)
                .show()
    }

    // Settings are about to be synchronized, but where to sync from?
    //      1 -> Upload local settings to remote synchronization place
    //      2 -> Download settings from the synchronization place and apply them as current settings
    fun showSettingsSynchronizationActionOptions(act : Activity, upload : () -> Unit, download : () -> Unit)
    {
        // Cannot be cancelled, so the dialog closes only through one of the two buttons; the
        // positive button runs download and the negative one runs upload.
        MaterialDialog.Builder(act)
            .backgroundColor(act.getStyleColor(R.attr.background1))
            .titleColor(act.getStyleColor(R.attr.text1))
            .contentColor(act.getStyleColor(R.attr.text2))
            .content(act.getString(R.string.synchronize_settings_options_desc))
            .title(R.string.synchronize_action)
            .cancelable(false)
            .positiveText(R.string.download_apply)
            .negativeText(R.string.upload)
            .onPositive{ _, _ -> download.invoke() }
            .onNegative{ _, _ -> upload.invoke() }
            .show()
    }

    fun showWidgetCategories(act : Activity, callback : WidgetCategoryCallback)
    {
        // The tapped position indexes Categories.values(), so R.array.categories must list entries
        // in the same order and have no more items than the enum; for example, position 1 gives
        // ARTISTS with key "artist", and position 0 gives ALL with a null key.
        MaterialDialog.Builder(act)
            .backgroundColor(act.getStyleColor(R.attr.background1))
            .titleColor(act.getStyleColor(R.attr.text1))
            .contentColor(act.getStyleColor(R.attr.text2))
            .title(R.string.widget_categories_title)
            .content(act.getString(R.string.widget_categories_desc))
            .items(R.array.categories)
            .itemsCallback{ _, _, position, _ -> callback.onCategorySelected(position, Categories.values()[position].key) }
            .cancelListener { callback.onCategorySelectionCancelled() }
            .show()
    }

    interface WidgetCategoryCallback
    {
        // categoryKey is null when ALL is chosen.
        fun onCategorySelected(index : Int, categoryKey : String?)
        fun onCategorySelectionCancelled()
    }
}
