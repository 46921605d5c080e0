// Stand-in for the Firebase realtime database's Query: a path in the in-memory tree and an
// optional child to order by; see README.
package com.google.firebase.database

open class Query internal constructor(
        internal val database: FirebaseDatabase,
        internal val path: List<String>,
        internal val orderBy: List<String>?
) {

    fun orderByChild(path: String): Query = Query(database, this.path, splitPath(path))

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.addChildListener(this, listener)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        FirebaseDatabase.postToMain {
            listener.onDataChange(DataSnapshot(path.lastOrNull(), database.read(path), orderBy))
        }
    }

    /** Removes the listener from this path, whatever query it was added on. */
    fun removeEventListener(listener: ChildEventListener) {
        database.removeChildListener(path, listener)
    }

    internal companion object {
        fun splitPath(path: String): List<String> = path.split("/").filter { it.isNotEmpty() }
    }
}
