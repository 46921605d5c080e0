// Stand-in for Firebase Authentication: anonymous sign-in sets a current user with a fresh
// random uid, signOut clears it; nothing leaves the process. See README.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(
                uid = UUID.randomUUID().toString().replace("-", ""),
                displayName = null,
                isAnonymous = true,
                photoUrl = null,
                providerData = listOf(UserInfo("firebase", null)))
        currentUser = user
        val source = TaskCompletionSource<AuthResult>()
        source.setResult(AuthResult(user))
        return source.task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
