/*
 * Starts the app's sign-in. When Firebase.isAllowed() already holds, onCreate opens Sign at once
 * and never sets a layout. Otherwise a button asks AuthenticationPresenter to sign in, and the
 * presenter answers through onSignInSuccessful or onSignInFailed.
 */
package com.mk.sign.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.mk.sign.R
import com.mk.sign.bases.SignActivity
import com.mk.sign.data.Firebase
import com.mk.sign.sign.Sign
import com.mk.sign.utilities.Dialogs

class Authentication : SignActivity(), AuthenticationView.View {

    // Built at construction, before onCreate; the activity serves as both activity and view.
    private var presenter: AuthenticationPresenter = AuthenticationPresenter(this, this)

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)

        // A signed-in user goes straight on to Sign.
        if (Firebase.isAllowed()) {
            openSign()
            return
        }

        setContentView(R.layout.authentication)
        findViewById<Button>(R.id.signIn).setOnClickListener {
            // Disabling the button keeps a second tap from starting another sign-in while one is
            // pending; onSignInFailed turns it back on.
            it.isEnabled = false
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            presenter.signIn()
        }
    }

    override fun onSignInSuccessful() {
        openSign()
    }

    override fun onSignInFailed(message: String?) {
        findViewById<Button>(R.id.signIn).isEnabled = true
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        Dialogs.error(this, getString(R.string.authentication_failed), message ?: getString(R.string.authentication_failed_desc))
    }

    private fun openSign() {
        startActivity(Intent(this, Sign::class.java))
        // finish drops this screen from the back stack, so Back from Sign does not come back here.
        finish()
    }

    companion object {

        private val TAG: String? = "Authentication"
    }
}
