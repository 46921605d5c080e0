/*
 * Room entity and Serializable model for one row of the entry table.
 */
package com.mk.sign.data.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep

import java.io.Serializable

/**
 * The index property is stored in the value column and defaults to -1.
 */
@Entity(tableName = "entry")
@Keep
class Entry(
        @ColumnInfo(name = "shared_url")
        var sharedUrl: String = "",
        @ColumnInfo(name = "image_url")
        var imageUrl: String = "",
        @ColumnInfo(name = "title_primary")
        var titlePrimary: String = "",
        @ColumnInfo(name = "title_secondary")
        var titleSecondary: String = "",
        @ColumnInfo(name = "type")
        var type: String = "",
        @ColumnInfo(name = "value")
        var index: Int = -1
) : Serializable {
        /**
         * Stays 0 until insert; with autoGenerate, Room assigns a new key when it is 0.
         */
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0

        /**
         * Declared in the body, so it becomes a column with a null default.
         */
        var key: String? = null

        /**
         * Also a body column; new entries start visible.
         */
        var visible: Boolean = true
}
