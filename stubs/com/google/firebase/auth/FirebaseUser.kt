// Stand-in for Firebase Authentication's signed-in user: the fields the app reads; see README.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser(
        val uid: String,
        val displayName: String?,
        val isAnonymous: Boolean,
        val photoUrl: Uri?,
        val providerData: List<UserInfo>
)
