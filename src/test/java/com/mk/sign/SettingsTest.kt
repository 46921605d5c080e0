/*
 * Opens the Settings activity under Robolectric and checks what its rows do to local preferences
 * and to the settings node under the signed-in user's id in the Firebase database. open() builds
 * the activity and calls idle(). cloudSettings() reads that node once and returns after idle().
 * Rows that ask through a dialog are driven through the latest MaterialDialog shown. The sign-out
 * and Developer tests follow the started intent into the next activity.
 */
package com.mk.sign

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.mk.sign.authentication.Authentication
import com.mk.sign.data.Firebase
import com.mk.sign.data.PersistentCache
import com.mk.sign.developer.Developer
import com.mk.sign.settings.Settings
import com.mk.sign.settings.models.CloudSettings
import com.mk.sign.utilities.getPermanentNotificationAmount
import com.mk.sign.utilities.isWidgetHideCovers
import com.mk.sign.utilities.setPermanentNotificationAmount
import com.mk.sign.utilities.setSynchronizeSettings
import com.mk.sign.utilities.setWidgetHideCovers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings screen, cloud settings and the Developer page. */
class SettingsTest : AppTest() {

    private fun open(): Settings {
        // setup runs the activity through create, start, resume and visible before idle() is
        // called.
        val settings = Robolectric.buildActivity(Settings::class.java, Intent(app, Settings::class.java)).setup().get()
        idle()
        return settings
    }

    private fun cloudSettings(): CloudSettings? {
        var settings: CloudSettings? = null
        // The node is the child named settings under the current user's uid, and the !! means a
        // user must be signed in; the value is read only after idle(), once the listener has had
        // its turn.
        FirebaseDatabase.getInstance().reference.child(FirebaseAuth.getInstance().currentUser!!.uid).child("settings")
                .addListenerForSingleValueEvent(Values { settings = it.getValue(CloudSettings::class.java) })
        idle()
        return settings
    }

    @Test
    fun aSwitchIsStoredAndUploadedAndAnAnonymousUserHasNoAccountRow() {
        signIn()
        setWidgetHideCovers(false)
        val settings = open()
        // A signed-in anonymous user sees no account row.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.accountView).visibility)

        // One click flips the stored switch from false to true and uploads it as widgetCovers.
        settings.findViewById<View>(R.id.widgetsHideCovers).performClick()
        idle()
        assertTrue(isWidgetHideCovers())
        assertEquals(true, cloudSettings()!!.widgetCovers)
    }

    @Test
    fun theNotificationAmountTakesOneToTenOnly() {
        signIn()
        setPermanentNotificationAmount(5)
        val settings = open()
        // Each pair is an input and the amount expected afterwards: 12, 0 and empty are refused
        // and leave 5, while 10 and 1 are stored. The loop carries state, so 1 is tried after 10
        // has already replaced 5.
        for ((input, expected) in listOf("12" to 5, "0" to 5, "" to 5, "10" to 10, "1" to 1)) {
            settings.findViewById<View>(R.id.permanentNotificationAmount).performClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            dialog.inputEditText!!.setText(input)
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            idle()
            // The input is the assertion message, so a failure names the pair that broke.
            assertEquals(input, expected, getPermanentNotificationAmount())
            assertEquals("$expected", settings.findViewById<TextView>(R.id.permanentNotificationAmountValue).text.toString())
        }
    }

    @Test
    fun synchronisationUploadsOrDownloadsTheSettings() {
        signIn()
        setSynchronizeSettings(false)
        setWidgetHideCovers(true)
        val settings = open()
        val sync = settings.findViewById<View>(R.id.synchronizeSettings)

        // Turning sync on asks which way to go; the negative button uploads the local settings, so
        // the cloud gets widgetCovers true.
        sync.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        idle()
        assertEquals(true, cloudSettings()!!.widgetCovers)

        // Download: the stored settings are applied, as at every start.
        setWidgetHideCovers(false)
        // Two clicks turn sync off and on again to bring the question back; the positive button
        // then downloads, restoring true over the local false.
        sync.performClick()
        sync.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        assertTrue(isWidgetHideCovers())
    }

    @Test
    fun signOutReturnsToAuthentication() {
        signIn()
        PersistentCache.entries = seedThree().toMutableList()
        val settings = open()
        settings.findViewById<View>(R.id.signOut).performClick()
        idle()
        // Signing out must clear the allowed state and the cache, start Authentication and finish
        // Settings.
        assertFalse(Firebase.isAllowed())
        assertNull(PersistentCache.entries)
        assertEquals(Authentication::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)
        // A fresh Authentication then stays open, since no one is signed in any more.
        val authentication = Robolectric.buildActivity(Authentication::class.java, Intent(app, Authentication::class.java)).setup().get()
        assertFalse(authentication.isFinishing)
    }

    @Test
    fun developerRowOpensTheDeveloperPage() {
        signIn()
        val settings = open()
        settings.findViewById<View>(R.id.developer).performClick()
        val toDeveloper = shadowOf(settings).nextStartedActivity
        assertEquals(Developer::class.java.name, toDeveloper.component?.className)
        // The Developer page is built from the very intent Settings started, and its shown texts
        // must include the app name, the version line and the mail address.
        val developer = Robolectric.buildActivity(Developer::class.java, toDeveloper).setup().get()
        val shown = shown(developer)
        assertTrue(shown.toString(), shown.containsAll(listOf("Sign", app.getString(R.string.developer_version, "1.0"), app.getString(R.string.feedback_mail))))
    }
}
