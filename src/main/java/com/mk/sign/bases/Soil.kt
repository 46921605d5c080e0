/*
 * Application class that installs MultiDex before anything else. On creation it stores itself as a
 * global context, initialises Paper storage, starts and loads Firebase, and refreshes the
 * permanent notification and dynamic shortcuts.
 */
package com.mk.sign.bases

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.mk.sign.data.Firebase
import com.mk.sign.utilities.updateDynamicShortcuts
import com.mk.sign.utilities.updatePermanentNotification
import io.paperdb.Paper

class Soil : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so ctx is set before the calls below run; reading this lateinit before
        // then throws.
        ctx = this
        Paper.init(ctx)

        Firebase.init()
        Firebase.load()

        updatePermanentNotification()
        updateDynamicShortcuts()
    }

    companion object {

        private val TAG: String? = "Soil"

        @SuppressLint("StaticFieldLeak") // Application context
        lateinit var ctx: Context
    }
}
