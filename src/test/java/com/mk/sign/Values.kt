package com.mk.sign

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** Reads a node of the database stand-in in a test. */
class Values(private val read: (DataSnapshot) -> Unit) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot?) = read(snapshot!!)
    override fun onCancelled(error: DatabaseError?) {}
}
