/*
 * Handles taps on the permanent notification's entries. A start command whose action is the
 * open-entry action has its URL extra passed to openSpotifyUri, and then the service stops itself.
 * An intent with any other action, or a null intent, matches no branch and only logs.
 */
package com.mk.sign.services.events

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.mk.sign.utilities.openSpotifyUri

class EventService : Service() {

    companion object {
        const val ARG_OPEN_ENTRY_WITH_URL = "open_entry_with_url"
        const val ARG_ENTRY_URI = "open_entry_uri"
        const val ARG_ENTRY_URL = "open_entry_url"
        const val TAG = "EventService"
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    private val binder = Binder()

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.d(TAG, "onReceive")
        when (intent?.action) {
            ARG_OPEN_ENTRY_WITH_URL -> {
                val sharedUrl = intent.getStringExtra(ARG_ENTRY_URL)

                openSpotifyUri(sharedUrl)
                stopSelf()
            }
        }

        // START_STICKY asks the system to restart the service if it is killed. A restart can
        // deliver a null intent, which matches no branch above.
        return Service.START_STICKY
    }

}
