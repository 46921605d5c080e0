// Stand-in for the Firebase realtime database's DatabaseError: a message; see README.
package com.google.firebase.database

class DatabaseError(val message: String)
