/*
 * Room database that holds only the Entry table at schema version 1; access() returns its DAO.
 */
package com.mk.sign.data

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.mk.sign.data.models.Entry

@Database(entities = [Entry::class], version = 1)
abstract class EntryDatabase : RoomDatabase() {
    abstract fun access(): EntryDao
}
