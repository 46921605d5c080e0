/*
 * Broadcast receiver that rebuilds the permanent notification through updatePermanentNotification
 * whenever it receives a broadcast. The intent's action is not checked, so every intent routed to
 * it takes the same path.
 */
package com.mk.sign.services.events

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.mk.sign.utilities.updatePermanentNotification

class RebootEvent : BroadcastReceiver() {
    companion object {
        private const val TAG = "RebootEvent"
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(ctx: Context, intent: Intent) {
        Log.d(TAG, "onReceive: ")
        updatePermanentNotification()
    }
}
