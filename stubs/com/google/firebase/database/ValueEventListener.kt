// Stand-in for the Firebase realtime database's ValueEventListener; see README.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot?)
    fun onCancelled(error: DatabaseError?)
}
