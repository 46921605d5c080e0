// Stand-in for the Firebase realtime database's DatabaseReference: a location in the in-memory
// tree that can be written; see README.
package com.google.firebase.database

import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>)
    : Query(database, path, null) {

    val key: String?
        get() = path.lastOrNull()

    fun child(path: String): DatabaseReference = DatabaseReference(database, this.path + splitPath(path))

    /** A new child whose key sorts after the keys of earlier pushes: time, then a counter. */
    fun push(): DatabaseReference {
        val key = String.format(Locale.US, "-%013d%07d", System.currentTimeMillis(), pushCounter.incrementAndGet() % 10000000)
        return DatabaseReference(database, path + key)
    }

    /** Writes value, turned into a JSON tree with Gson; null removes the node. */
    fun setValue(value: Any?) {
        database.write(path, value)
    }

    private companion object {
        val pushCounter = AtomicLong()
    }
}
