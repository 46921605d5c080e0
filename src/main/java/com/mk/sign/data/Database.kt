/*
 * Builds the Room entry database on the application context, stored as database-entries.
 */
package com.mk.sign.data

import android.arch.persistence.room.Room
import android.content.Context

fun createDatabaseInstance(ctx: Context): EntryDatabase {
    return Room.databaseBuilder(
        ctx.applicationContext,
        EntryDatabase::class.java,
        "database-entries"
    ).build()
}
