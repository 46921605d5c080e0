package com.mk.sign.authentication

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.mk.sign.bases.mvp.BasePresenter
import com.mk.sign.data.Firebase

class AuthenticationPresenter(private var act: Activity, var view: AuthenticationView.View?) : BasePresenter(), AuthenticationView.Actions {

    /**
     * Signs in as an anonymous user. On success the user's cloud settings are loaded before the
     * view moves on.
     */
    override fun signIn() {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(act) { task ->
            if (task.isSuccessful) {
                Firebase.load()
                view?.onSignInSuccessful()
            } else
                view?.onSignInFailed(task.exception?.message)
        }
    }

    companion object {

        private val TAG: String? = "AuthenticationPresenter"
    }
}
