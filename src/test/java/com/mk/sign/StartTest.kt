/*
 * Walks the app's start: Splash, opened with the launcher intent, starts Authentication, whose
 * sign-in button signs in anonymously and starts Sign. A second test shows that an existing
 * sign-in makes Authentication finish at once and forward to Sign. The println lines write each
 * screen's shown texts to the test output.
 */
package com.mk.sign

import android.content.Intent
import com.mk.sign.authentication.Authentication
import com.mk.sign.data.Firebase
import com.mk.sign.sign.Sign
import com.mk.sign.splash.Splash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The launcher intent runs Soil, Splash and Authentication, and signing in goes on to Sign. Run
 * alone (README) it prints what each screen shows.
 */
class StartTest : AppTest() {

    @Test
    fun launcherIntentSignsInAndOpensSign() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Splash::class.java, launch).setup().get()
        println("Splash (application ${app.javaClass.simpleName}): finishing=${splash.isFinishing}")
        // No one is signed in yet, so Splash must hand over to Authentication.
        val toAuthentication = shadowOf(splash).nextStartedActivity
        assertEquals(Authentication::class.java.name, toAuthentication.component?.className)

        val authentication = Robolectric.buildActivity(Authentication::class.java, toAuthentication).setup().get()
        println("Authentication: ${shown(authentication)}")
        authentication.findViewById<android.view.View>(R.id.signIn).performClick()
        idle()
        // Tapping sign in leaves an anonymous user who is allowed, and only then is Sign started.
        assertTrue(Firebase.isAllowed() && Firebase.isAnonymous())
        val toSign = shadowOf(authentication).nextStartedActivity
        assertEquals(Sign::class.java.name, toSign.component?.className)

        val sign = Robolectric.buildActivity(Sign::class.java, toSign).setup().get()
        // The condition is already true, so waitFor is here only for the waiting it does before
        // returning.
        waitFor("Sign to settle") { true }
        println("Sign: ${shown(sign)}")
    }

    @Test
    fun signedInUserSkipsTheSignInScreen() {
        signIn()
        val authentication = Robolectric.buildActivity(Authentication::class.java, Intent(app, Authentication::class.java)).setup().get()
        // With a user already signed in, Authentication finishes during setup and starts Sign.
        assertTrue(authentication.isFinishing)
        assertEquals(Sign::class.java.name, shadowOf(authentication).nextStartedActivity.component?.className)
    }
}
