/*
 * Holds one widget's display settings (entries, title, sort, category and visibility flags), which
 * PersistentCache saves and loads per widget id.
 */
package com.mk.sign.widgets.models

import com.mk.sign.entries.models.Entry
import com.mk.sign.utilities.Category
import com.mk.sign.utilities.Sort
import java.io.Serializable

class WidgetConfig : Serializable {

    var entries: List<Entry> = ArrayList()

    var isUsesSpecificEntries = false

    var title: String? = null

    /**
     * Stays null until a sort is chosen.
     */
    var sort: Sort? = null

    var category: Category? = Category.ALL

    var isDisplayTitle: Boolean = false

    var isDisplaySortOption: Boolean = false

    var isDisplayMoreOptions: Boolean = false
}
