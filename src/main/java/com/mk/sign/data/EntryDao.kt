/*
 * Room data-access contract for the entry table: read all rows, clear the table, insert, update or
 * delete entries.
 */
package com.mk.sign.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.mk.sign.data.models.Entry

@Dao
interface EntryDao {
    @Query("SELECT * FROM entry")
    fun getAll(): List<Entry>

    @Query("DELETE FROM entry")
    fun deleteAll()

    @Insert
    fun insert(entry: Entry)

    @Insert
    fun insertAll(vararg entries: Entry)

    /**
     * Update and delete find their rows by the id primary key.
     */
    @Update
    fun updateEntries(entries: List<Entry>)

    @Update
    fun updateEntry(entry: Entry)

    @Delete
    fun delete(entry: Entry)
}
