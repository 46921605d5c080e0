package com.mk.sign.authentication

class AuthenticationView {

    /**
     * Authentication implements these; the presenter calls them on the UI thread.
     */
    interface View {
        fun onSignInSuccessful()
        fun onSignInFailed(message: String?)
    }

    interface Actions {
        fun signIn()
    }
}
