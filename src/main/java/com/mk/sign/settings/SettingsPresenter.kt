/*
 * Drives the settings screen: on init it connects a Google API client and tells the view when the
 * Firebase user is anonymous. On sign-out it logs the user out of each linked provider, wipes
 * cached data, refreshes widgets and the permanent notification, and then tells the view. The
 * Google client lives from init to detachView, so signOut relies on init having run first.
 */
package com.mk.sign.settings

import android.content.Context

import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.mk.sign.R
import com.mk.sign.bases.mvp.BasePresenter
import com.mk.sign.data.Firebase
import com.mk.sign.data.PersistentCache
import com.mk.sign.utilities.SIGN_OUT_FACEBOOK
import com.mk.sign.utilities.SIGN_OUT_FIREBASE
import com.mk.sign.utilities.SIGN_OUT_GOOGLE
import com.mk.sign.utilities.SIGN_OUT_TWITTER
import com.mk.sign.utilities.resetEntries
import com.mk.sign.utilities.updatePermanentNotification
import com.mk.sign.utilities.updateWidgets
import com.twitter.sdk.android.Twitter

class SettingsPresenter(
        var ctx: Context,
        var view: SettingsView.View?)
    : BasePresenter(), SettingsView.Actions {

    companion object {
        val TAG = "SettingsPresenter"
    }

    /**
     * Null until init builds and connects it; signOut hands it to the Google sign-out call, and
     * detachView disconnects it.
     */
    private var googleApiClient: GoogleApiClient? = null

    override fun init() {
        buildGoogleAPIClient()
        if (Firebase.isAnonymous()) {
            view?.onAnonymous()
        }
    }

    private fun buildGoogleAPIClient() {
        val googleOptions = GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ctx.getString(R.string.google_request_id_token))
                .requestEmail()
                .build()
        googleApiClient = GoogleApiClient.Builder(ctx)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleOptions)
                .build()
        googleApiClient?.connect()
    }

    /**
     * The screen is going: the Google client's connection goes with it.
     */
    override fun detachView() {
        googleApiClient?.disconnect()
        super.detachView()
    }

    override fun signOut() {
        // Each provider entry of the current user is matched by its ID and unknown IDs are
        // skipped; with no signed-in user the loop does nothing, but the local cleanup below still
        // runs.
        FirebaseAuth.getInstance().currentUser?.providerData?.forEach {
                it.providerId?.let { providerId ->
                    when (providerId) {
                        SIGN_OUT_TWITTER -> {
                            Twitter.logOut()
                        }
                        SIGN_OUT_FACEBOOK -> {
                            // The Facebook SDK is set up with the application context before
                            // LoginManager is used.
                            FacebookSdk.sdkInitialize(ctx.applicationContext)
                            LoginManager.getInstance().logOut()
                        }
                        SIGN_OUT_GOOGLE -> {
                            Auth.GoogleSignInApi.signOut(googleApiClient)
                        }
                        SIGN_OUT_FIREBASE -> {
                            FirebaseAuth.getInstance().signOut()
                        }
                    }
                }
            }

        // Local data is cleared before widgets and the notification are refreshed, so they redraw
        // from the emptied state, and the view is told last.
        PersistentCache.clean()
        resetEntries()

        updateWidgets()
        updatePermanentNotification()

        view?.onSignOut()
    }
}
