/*
 * Contract between the settings presenter (Actions) and its screen (View callbacks).
 */
package com.mk.sign.settings

class SettingsView {
    interface Actions {
        fun init()
        fun signOut()
    }

    interface View {
        fun onAnonymous()
        fun onSignOut()
    }
}
