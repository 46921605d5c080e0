// Stand-in for Firebase Authentication's per-provider user data; see README.
package com.google.firebase.auth

import android.net.Uri

class UserInfo(val providerId: String, val photoUrl: Uri?)
