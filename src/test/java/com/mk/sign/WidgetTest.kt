/*
 * Covers the home-screen widget providers, their RemoteViewsService factories and the
 * configuration activity. The @Before method seeds four cached entries, one of them hidden, and
 * turns both hide options off, so every test starts from the same cache. Widgets are made through
 * Robolectric's shadow AppWidgetManager. items() builds a service's factory and renders its rows,
 * and taps are sent as broadcasts or through the providers' own PendingIntents. DataChangedShadow
 * records the data-changed calls for the list test.
 */
package com.mk.sign

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.mk.sign.data.PersistentCache
import com.mk.sign.splash.Splash
import com.mk.sign.utilities.getSpotifyUri
import com.mk.sign.utilities.isAppIconVisible
import com.mk.sign.utilities.setWidgetHideCovers
import com.mk.sign.utilities.setWidgetHideSecondaryText
import com.mk.sign.utilities.showAppIcon
import com.mk.sign.widgets.WidgetConfiguration
import com.mk.sign.widgets.grid.GridWidgetProvider
import com.mk.sign.widgets.grid.GridWidgetService
import com.mk.sign.widgets.grid_images.GridImagesWidgetProvider
import com.mk.sign.widgets.grid_images.GridImagesWidgetService
import com.mk.sign.widgets.icon.AppIconWidgetProvider
import com.mk.sign.widgets.list.ListWidgetProvider
import com.mk.sign.widgets.list.ListWidgetService
import com.mk.sign.widgets.random.RandomWidgetProvider
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog

/** The home-screen widgets and the choice of a widget's category. */
class WidgetTest : AppTest() {

    /**
     * The Robolectric shadow of the widget manager, used to create widgets and read their views.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun cacheEntries() {
        val hidden = entry("d", "track", 3).apply { visible = false }
        // Titles A to D in index order; D is hidden, so no widget should show it.
        PersistentCache.entries = mutableListOf(entry("a", "artist", 0), entry("b", "track", 1), entry("c", "album", 2), hidden)
        setWidgetHideCovers(false)
        setWidgetHideSecondaryText(false)
    }

    /** A collection widget's items, made by its service's factory off the main thread as on a device. */
    private fun items(service: Class<out RemoteViewsService>, id: Int): List<List<String>> {
        // The widget id goes into the intent's data URI as content:<id>, and the factory is made
        // from that intent.
        val factory = Robolectric.buildService(service).create().get()
                .onGetViewFactory(Intent().setData(Uri.fromParts("content", "$id", null)))
        factory.onDataSetChanged()
        // getViewAt runs on a separate thread while the main thread polls until the future is
        // done; get then returns the rows or rethrows a failure.
        val views = Executors.newSingleThreadExecutor().submit<List<RemoteViews>> { (0 until factory.count).map { factory.getViewAt(it)!! } }
        waitFor("the widget items") { views.isDone }
        // Each RemoteViews is inflated against the app so its texts can be read.
        return views.get().map { texts(it.apply(app, null)) }
    }

    private fun assertOpens(link: String) {
        idle()
        val music = shadowOf(app).nextStartedActivity
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, music.action)
        assertEquals(getSpotifyUri(link), music.dataString)
    }

    @Test
    fun gridShowsItsCategoryAndATapOpensTheEntry() {
        val id = widgets.createWidget(GridWidgetProvider::class.java, R.layout.widget_grid)
        // The widget is set to tracks only, so just B is listed.
        PersistentCache.setWidgetConfigById(id, "track")
        // A tap on the empty text refreshes the widget, which then names its category.
        app.sendBroadcast(Intent(app, GridWidgetProvider::class.java).setAction(GridWidgetProvider.ARG_UPDATE))
        idle()
        // The empty text names the configured category.
        assertEquals("No Tracks added yet. Tap to refresh.", widgets.getViewFor(id).findViewById<TextView>(R.id.empty).text.toString())
        assertEquals(listOf(listOf("Title B", "Artist B")), items(GridWidgetService::class.java, id))

        // An entry tap carries its link under the same key as the action name, and the provider
        // opens it.
        app.sendBroadcast(Intent(app, GridWidgetProvider::class.java).setAction(GridWidgetProvider.ARG_CLICK_ENTRY)
                .putExtra(GridWidgetProvider.ARG_CLICK_ENTRY, link("b", "track")))
        assertOpens(link("b", "track"))
    }

    @Test
    @Config(shadows = [DataChangedShadow::class])
    fun listAndGridImagesShowEveryVisibleEntryWithTheHideOptions() {
        // With secondary text hidden, each row keeps only its title, and the hidden D is left out.
        setWidgetHideSecondaryText(true)
        val list = widgets.createWidget(ListWidgetProvider::class.java, R.layout.widget_list)
        assertEquals(listOf(listOf("Title A"), listOf("Title B"), listOf("Title C")), items(ListWidgetService::class.java, list))
        // A tap on the empty text has the rows made again.
        DataChangedShadow.changed.clear()
        // FLAG_NO_CREATE fetches the PendingIntent the provider registered with request code 16,
        // so this sends what the empty text fires; if the provider made none, getBroadcast gives
        // null and send throws.
        PendingIntent.getBroadcast(app, 16, Intent(app, ListWidgetProvider::class.java).setAction(ListWidgetProvider.ARG_UPDATE), PendingIntent.FLAG_NO_CREATE).send()
        idle()
        // The update must notify this widget's listView exactly once.
        assertEquals(listOf(list to R.id.listView), DataChangedShadow.changed)
        val images = widgets.createWidget(GridImagesWidgetProvider::class.java, R.layout.widget_grid_images)
        // The image grid likewise shows only the three visible entries.
        assertEquals(3, items(GridImagesWidgetService::class.java, images).size)
    }

    @Test
    fun randomShowsOneVisibleEntryAndATapOpensIt() {
        val id = widgets.createWidget(RandomWidgetProvider::class.java, R.layout.widget_random)
        // The test waits until the cover image is set before reading the title.
        waitFor("the cover") { widgets.getViewFor(id).findViewById<ImageView>(R.id.entryImage).drawable != null }
        val title = widgets.getViewFor(id).findViewById<TextView>(R.id.entryPrimary).text.toString()
        // single both finds the entry and checks that exactly one entry has this title.
        val entry = PersistentCache.entries!!.single { it.titlePrimary == title }
        assertTrue(entry.visible)

        // The click PendingIntent is looked up with the widget id as its request code.
        PendingIntent.getBroadcast(app, id, Intent(app, RandomWidgetProvider::class.java).setAction(RandomWidgetProvider.ARG_CLICK_ENTRY), PendingIntent.FLAG_NO_CREATE).send()
        assertOpens(entry.sharedUrl)

        // After an update with an empty cache, the widget shows its empty view.
        PersistentCache.entries = mutableListOf()
        app.sendBroadcast(Intent(app, RandomWidgetProvider::class.java).setAction(RandomWidgetProvider.ARG_UPDATE))
        idle()
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun appIconWidgetRestoresTheIconAndOpensSplash() {
        // The app icon starts hidden; the widget click must show it again, enable Splash and start
        // it.
        showAppIcon(app, false)
        widgets.createWidget(AppIconWidgetProvider::class.java, R.layout.widget_app_icon)
        app.sendBroadcast(Intent(app, AppIconWidgetProvider::class.java).setAction(AppIconWidgetProvider.ARG_CLICK))
        idle()
        assertTrue(isAppIconVisible())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.packageManager.getComponentEnabledSetting(ComponentName(app, Splash::class.java)))
        assertEquals(Splash::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun configurationStoresTheChosenCategoryOrDropsTheWidget() {
        // The configure intent asks about widget 7 and must resolve to WidgetConfiguration.
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.packageName).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        assertEquals(WidgetConfiguration::class.java.name, app.packageManager.resolveActivity(configure, 0)!!.activityInfo.name)

        var activity = Robolectric.buildActivity(WidgetConfiguration::class.java, configure).setup().get()
        // Choice 2 stores track under id 7 and returns RESULT_OK with that id.
        chooseItem(2)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(7, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("track", PersistentCache.getWidgetConfigById(7))

        // With id 8 put into the same intent, cancelling the dialog finishes with RESULT_CANCELED
        // and stores no category.
        activity = Robolectric.buildActivity(WidgetConfiguration::class.java, configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup().get()
        (ShadowDialog.getLatestDialog() as MaterialDialog).cancel()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(PersistentCache.getWidgetConfigById(8))
    }
}

/** The widget manager, recording which collection views are told that their data changed. */
@Implements(AppWidgetManager::class)
class DataChangedShadow : ShadowAppWidgetManager() {

    @Implementation
    protected fun notifyAppWidgetViewDataChanged(ids: IntArray, viewId: Int) {
        changed += ids.map { it to viewId }
    }

    companion object {
        /**
         * Shared by every instance and kept across tests, so the list test clears it before the
         * tap it checks.
         */
        val changed = mutableListOf<Pair<Int, Int>>()
    }
}
