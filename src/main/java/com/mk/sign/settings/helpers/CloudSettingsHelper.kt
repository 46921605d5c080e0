/*
 * Syncs settings both ways: incoming settings are saved locally, and widgets and the notification
 * refresh only on a change. Local settings are pushed through Firebase.updateSettings.
 */
package com.mk.sign.settings.helpers

import android.util.Log

import com.mk.sign.data.Firebase
import com.mk.sign.settings.models.CloudSettings
import com.mk.sign.utilities.updatePermanentNotification
import com.mk.sign.utilities.updateWidgets

object CloudSettingsHelper {

    const val TAG: String = "CloudSettingsHelper"

    fun applyCloudSettings(settings: CloudSettings) {
        // The local snapshot must be taken before saving, or it would already match the incoming
        // settings and no refresh would ever happen.
        val haveDifferentSettings = CloudSettings()
                .applyLocalPreferences() != settings
        settings.saveToLocalPreferences()
        if (haveDifferentSettings) {
            Log.d(TAG, "Das has changed, update widgets and notification. ")
            updateWidgets()
            updatePermanentNotification()
        }
    }

    fun updateCloudSettings() {
        Firebase.updateSettings(CloudSettings().applyLocalPreferences())
    }

}
