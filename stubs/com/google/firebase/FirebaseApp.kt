// Stand-in for Firebase's FirebaseApp: the one default app, always registered; see README.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {

    companion object {
        private val DEFAULT = FirebaseApp()

        @JvmStatic
        fun getApps(ctx: Context): List<FirebaseApp> = listOf(DEFAULT)
    }
}
