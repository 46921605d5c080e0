/*
 * Top-level helpers that classify and scrape shared links into Entry records, open entries in the
 * player or a custom tab, and push changes in the cached entry list out to every surface that
 * shows it. update stores a list in PersistentCache and calls updateAllComponents, which after a
 * short delay refreshes each widget provider, the permanent notification and the dynamic shortcuts
 * from that cache. Many functions use the shared Soil.ctx context rather than a passed one. Page
 * fetches and image loads block, so they run inside doAsync blocks or must be called off the main
 * thread, and shortcut results are applied back on the UI thread.
 */
package com.mk.sign.utilities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import android.support.customtabs.CustomTabsServiceConnection
import android.support.customtabs.CustomTabsSession
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mk.sign.R
import com.mk.sign.bases.Soil
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.services.notifications.NotificationHelper
import com.mk.sign.services.notifications.Notifications
import com.mk.sign.splash.Splash
import com.mk.sign.widgets.grid.GridWidgetProvider
import com.mk.sign.widgets.grid_images.GridImagesWidgetProvider
import com.mk.sign.widgets.list.ListWidgetProvider
import com.mk.sign.widgets.random.RandomWidgetProvider

import java.io.IOException
import java.util.Random
import java.util.regex.Pattern

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Opens link in a custom tab with the app's primary colour as toolbar colour, the page title shown
 * and the default share item added. Binding to the named browser package's custom tabs service is
 * asynchronous; when it connects, the callback warms the browser up and opens a session. Client
 * and session live in one-slot arrays because the anonymous connection object can write into them
 * while the enclosing function holds the references.
 */
fun Context.chromeTab(link: String) {

    val clientArr: Array<CustomTabsClient?> = Array(1){null}
    val sessionArr: Array<CustomTabsSession?> = Array(1){null}
    val connection: CustomTabsServiceConnection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName,
                                                  client: CustomTabsClient) {
            clientArr[0] = client
            clientArr[0]?.warmup(0L)
            sessionArr[0] = clientArr[0]?.newSession(null)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            clientArr[0] = null
        }
    }

    CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection)

    val intent = CustomTabsIntent.Builder(sessionArr[0])
            .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setShowTitle(true)
            .addDefaultShareMenuItem()
            .build()

    intent.launchUrl(this, Uri.parse(link))
    unbindService(connection)
}

// Runs the block only when the receiver is null.
inline fun <T, R> T.halt(
        block: T.() -> R?
): R? = if (this == null) this.block() else null

fun getSpotifyUri(sharedUrl: String): String = sharedUrl.replace("https://open.spotify.com", "spotify").replace("/", ":")

fun openSpotifyUri(sharedUrl: String) {
     val uri = Uri.parse(getSpotifyUri(sharedUrl))
     startSpotifyActivity(uri)
}

/**
 * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through Soil.ctx, not an Activity. When
 * no installed app handles the intent, the ActivityNotFoundException is caught and a toast is
 * shown instead of crashing.
 */
private fun startSpotifyActivity(uri: Uri){
        val intent = Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        try {
            Soil.ctx.startActivity(intent)
        }catch (activityNotFoundException: ActivityNotFoundException){
            Toast.makeText(Soil.ctx, Soil.ctx.getString(R.string.spotify_not_installed), Toast.LENGTH_LONG).show()
        }
}

/**
 * Loads imageUrl as a size-by-size bitmap, cropped to the user's chosen shape: the widget cover
 * setting when widget is true, otherwise the static shortcut setting.
 */
fun loadImage(imageUrl: String, widget: Boolean, size: Int): Bitmap {
        val coverShape = if (widget) {
            getWidgetCoverShape()
        } else {
            getStaticShortcutShape()
        }

        val builder = Glide.with(Soil.ctx.applicationContext).asBitmap().apply {
            // Any shape value other than CIRCLE or SQUARE falls back to the circle crop.
            if (coverShape == Shapes.CIRCLE.value) {
                apply(RequestOptions.circleCropTransform())
            } else if (coverShape == Shapes.SQUARE.value) {
                apply(RequestOptions.centerCropTransform())
            }else{
                apply(RequestOptions.circleCropTransform())
            }
            load(imageUrl)
        }

        // get() waits for Glide to finish, so this call blocks and must run off the main thread; a
        // failed load surfaces as an exception from get().
        return builder.submit(size, size).get()
}

/**
 * Builds an Entry for a shared link, or returns null when the type cannot be told from the URL or
 * any field cannot be read. Mixtape links get fixed values without any network access; other links
 * are fetched with jsoup and scraped by class and id names.
 */
fun fetchData(url: String): Entry? {
        var imageUrl: String? = null
        var primaryTitle: String? = null
        var secondaryTitle: String? = null
        var entryType: String? = null

        val pattern = Pattern.compile(REGEX_MIXTAPE, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(url)
        // A REGEX_MIXTAPE match skips the page fetch completely, so the fixed image, the localized
        // titles and CATEGORY_MIXTAPE are used.
        if (matcher.find()) {
            imageUrl = "http://ajournalofmusicalthings.com/wp-content/uploads/2016/10/Spotify-Daily-Mix.png"
            primaryTitle = Soil.ctx.getString(R.string.mixtape)
            secondaryTitle = Soil.ctx.getString(R.string.spotify)
            entryType = CATEGORY_MIXTAPE
        }else {

            // Blocking network fetch. It must run off the main thread. A page that fails to load
            // gives no document, and so no entry.
            val doc: Document? = try { Jsoup.connect(url).get() } catch (e: IOException) { null }

            // The checks run in order and the first match wins, so a URL holding both
            // CATEGORY_TRACK and CATEGORY_ALBUM is classed as a track. The user-and-playlist and
            // plain playlist branches give the same type, while user-and-charts must come first to
            // win over both.
            entryType = when {
                //spotify.charts
                url.contains(CATEGORY_USER) && url.contains(CATEGORY_SPOTIFYCHARTS) -> CATEGORY_SPOTIFYCHARTS

                //playlist
                url.contains(CATEGORY_USER) and url.contains(CATEGORY_PLAYLIST) -> CATEGORY_PLAYLIST

                //track
                url.contains(CATEGORY_TRACK) -> CATEGORY_TRACK

                //artist
                url.contains(CATEGORY_ARTIST) -> CATEGORY_ARTIST

                //playlist
                url.contains(CATEGORY_PLAYLIST) -> CATEGORY_PLAYLIST

                //album
                url.contains(CATEGORY_ALBUM) -> CATEGORY_ALBUM

                //episode
                url.contains(CATEGORY_EPISODE) -> CATEGORY_EPISODE

                //show
                url.contains(CATEGORY_SHOW) -> CATEGORY_SHOW

                else -> null
            }

            if (entryType in arrayOf(CATEGORY_EPISODE, CATEGORY_SHOW)) {
                val backgroundStyle = doc?.getElementsByClass(DOC_IMAGE_ART_ID)?.first()?.attr(STYLE)
                imageUrl = backgroundStyle?.substring(backgroundStyle.lastIndexOf("//"), backgroundStyle.indexOf(")"))?.let { "https:$it" }
            } else {
                // absUrl resolves the src attribute against the page address and gives an empty
                // string when the attribute is missing.
                imageUrl = doc?.getElementById(DOC_IMAGE_ID)?.absUrl(DOC_IMAGE_SRC)
            }

            if (entryType in arrayOf(CATEGORY_EPISODE, CATEGORY_SHOW)) {
                // EPISODE_SHOW_DIV is a selector prefix; appending h1 here, and h2 for the
                // secondary title, picks the headings under it.
                primaryTitle = doc?.select("${EPISODE_SHOW_DIV}h1")?.text()
            } else {
                // text() on an empty match set gives "", so a missing element yields an empty
                // title, not null; the "" fallback only applies when doc is null.
                primaryTitle = doc?.getElementsByClass(DOC_TITLE_PRIMARY)?.text() ?: ""
            }

            if (entryType in arrayOf(CATEGORY_EPISODE, CATEGORY_SHOW)) {
                secondaryTitle = doc?.select("${EPISODE_SHOW_DIV}h2")?.text()
            } else {
                secondaryTitle = doc?.getElementsByClass(DOC_TITLE_SECONDARY)?.text()
            }


        }

        // All four values must be present. A failed fetch leaves imageUrl null, so it always ends
        // here with null.
        return if (imageUrl != null && primaryTitle != null && secondaryTitle != null && entryType != null) {
            Entry(url, imageUrl, primaryTitle, secondaryTitle, entryType)
        } else {
            null
        }
}

/**
 * Maps a stored type key to its localized label; a key none of the branches knows is returned
 * unchanged.
 */
fun getType(entryTypeKey: String): String {
        return when {
            entryTypeKey == CATEGORY_SHOW -> {
                Soil.ctx.getString(R.string.show)
            }
            entryTypeKey == CATEGORY_EPISODE -> {
                Soil.ctx.getString(R.string.episode)
            }
            entryTypeKey == CATEGORY_MIXTAPE -> {
                Soil.ctx.getString(R.string.mixtape)
            }
            entryTypeKey == CATEGORY_TRACK -> {
                Soil.ctx.getString(R.string.track)
            }
            entryTypeKey == CATEGORY_PLAYLIST -> {
                Soil.ctx.getString(R.string.playlist)
            }
            entryTypeKey == CATEGORY_ARTIST -> {
                Soil.ctx.getString(R.string.artist)
            }
            entryTypeKey == CATEGORY_ALBUM -> {
                Soil.ctx.getString(R.string.album)
            }
            entryTypeKey == CATEGORY_SPOTIFYCHARTS -> {
                Soil.ctx.getString(R.string.spotify_charts)
            }
            else -> {
                entryTypeKey
            }
        }
}

/**
 * Replaces the cached list with a mutable copy, or clears it when entries is null, and then
 * refreshes every component that reads the cache.
 */
fun update(entries: List<Entry>?) {
        PersistentCache.entries = entries?.toMutableList()
        updateAllComponents()
}

/**
 * Channels are created before the notification is posted so it has a channel to use; when the
 * setting is off, any shown notification is removed.
 */
fun updatePermanentNotification() {
        if (isPermanentNotification()) {
            NotificationHelper.createChannels(Soil.ctx)
            Notifications.showPermanentNotification(Soil.ctx)
        } else {
            Notifications.removePermanentNotification(Soil.ctx)
        }
}

private val TAG = "Utils"

/**
 * Handler() binds to the calling thread's Looper, so this must be called from a thread that has
 * one. The refresh runs 300 ms later, in the order widgets, notification, shortcuts.
 */
fun updateAllComponents() {
        Handler().postDelayed({
            updateWidgets()
            updatePermanentNotification()
            updateDynamicShortcuts()
        }, 300)
}

/**
 * Refreshes each of the four widget providers in turn.
 */
fun updateWidgets() {
        updateGridWidget()
        updateGridImagesWidget()
        updateListWidget()
        updateRandomWidget()
}

/**
 * Only a broadcast is sent here, since this provider is not given a collection view id to refresh.
 */
fun updateRandomWidget() {
    sendWidgetBroadcast(RandomWidgetProvider::class.java, RandomWidgetProvider.ARG_UPDATE)
}

fun updateGridWidget() {
    notifyAppWidgetDataChanged(GridWidgetProvider::class.java, R.id.gridView)
    sendWidgetBroadcast(GridWidgetProvider::class.java, GridWidgetProvider.ARG_UPDATE)
}

fun updateGridImagesWidget() {
    notifyAppWidgetDataChanged(GridImagesWidgetProvider::class.java, R.id.gridImageView)
    sendWidgetBroadcast(GridImagesWidgetProvider::class.java, GridImagesWidgetProvider.ARG_UPDATE)
}

fun updateListWidget() {
    notifyAppWidgetDataChanged(ListWidgetProvider::class.java, R.id.listView)
    sendWidgetBroadcast(ListWidgetProvider::class.java, ListWidgetProvider.ARG_UPDATE)
}

/**
 * Tells every placed instance of the given provider that the collection in viewId changed, so the
 * launcher asks its adapter for fresh data. With no instances placed, the id array is empty and
 * nothing is refreshed.
 */
private fun notifyAppWidgetDataChanged(
        clazz: Class<*>,
        viewId: Int
) {
        val thisWidget = ComponentName(Soil.ctx, clazz)
        val appWidgetManager = AppWidgetManager.getInstance(Soil.ctx)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), viewId)
}

/**
 * The intent names the provider class, so only that receiver in this app gets the action.
 */
fun sendWidgetBroadcast(
        clazz: Class<*>,
        action: String
) {
        val intent = Intent(Soil.ctx, clazz)
        intent.action = action
        Soil.ctx.sendBroadcast(intent)
}

fun extractSpotifyUrl(text: String): String?{
        val URL_REGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?+-=\\\\.&]*)"
        val p = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE)
        val m = p.matcher(text)
        while (m.find()) {
            val urlStr = text.substring(m.start(0), m.end(0))
            if (urlStr.contains("open.spotify.com")){
                return urlStr
            }
        }
        return null
}

/**
 * Rebuilds the launcher's dynamic shortcuts from the first four cached entries. Bitmaps are loaded
 * synchronously inside doAsync; the finished list is handed to ShortcutManager on the UI thread
 * and replaces the whole previous set.
 */
fun updateDynamicShortcuts() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val ctx = Soil.ctx
            val shortcutManager = ctx.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
            val dynamicShortcuts = ArrayList<ShortcutInfo>()
            ctx.doAsync {
                PersistentCache.entries?.forEach {
                    // Entries after the fourth are still iterated but skipped; an entry whose
                    // image fails to load throws out of the background block before the UI step
                    // runs.
                    if (dynamicShortcuts.size < 4) {
                        val bitmap = Glide.with(Soil.ctx.applicationContext).asBitmap()
                                .load(it.imageUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .submit(300, 300).get()
                        // A random id is drawn each time, so shortcut ids are not stable between
                        // rebuilds. The label is "primary - secondary", or just the primary title
                        // when the secondary one is empty.
                        val shortcutBuilder = ShortcutInfo.Builder(ctx, "sign_for_spotify_${Random().nextInt()}")
                                .setShortLabel("${it.titlePrimary}${if (it.titleSecondary.isEmpty()) "" else " - " + it.titleSecondary}")
                                .setIntent(getIntent(it))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            shortcutBuilder.setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            shortcutBuilder.setIcon(Icon.createWithBitmap(bitmap))
                        }
                        dynamicShortcuts.add(shortcutBuilder.build())
                    }
                }
                // Runs only after the loop has filled the list, so the UI thread reads it when the
                // background work is done; an exception from setting the shortcuts is only logged.
                uiThread {
                    try {
                        shortcutManager.dynamicShortcuts = dynamicShortcuts
                    } catch (e: Exception) {
                        Log.d(TAG, "Error: $e")
                    }
                }
            }
        }
    } catch (e: ClassNotFoundException) {
        Log.d(TAG, "Not supported: ")
    }
}

/**
 * With a category, keeps entries whose type equals it or contains it as a substring, then drops
 * hidden ones; with a null category only the visibility filter applies. A null list stays null.
 */
fun filterEntriesByCategory(
    entries: MutableList<Entry>?,
    category: String?
): MutableList<Entry>? {
        return if (category != null) {
            val categoryFilter = entries?.filter {
                it.type == category || it.type.contains(category)
            }?.toMutableList()
            filterEntriesByVisibility(categoryFilter)
        } else {
            filterEntriesByVisibility(entries)
        }
}

/**
 * Returns a new list holding only entries whose visible flag is set.
 */
fun filterEntriesByVisibility(entries: MutableList<Entry>?): MutableList<Entry>? {
        return entries?.filter { it.visible }?.toMutableList()
}

/**
 * Unlike getType, a key that matches no category gives the localized "unknown" text, not the key.
 */
fun getCategoryString(categoryKey: String) = when {
        categoryKey == Categories.ARTISTS.key -> {
            Soil.ctx.getString(R.string.artists)
        }
        categoryKey == Categories.TRACKS.key -> {
            Soil.ctx.getString(R.string.tracks)
        }
        categoryKey == Categories.CHARTS.key -> {
            Soil.ctx.getString(R.string.charts)
        }
        categoryKey == Categories.PLAYLISTS.key -> {
            Soil.ctx.getString(R.string.playlists)
        }
        categoryKey == Categories.SHOWS.key -> {
            Soil.ctx.getString(R.string.shows)
        }
        categoryKey == Categories.EPISODES.key -> {
            Soil.ctx.getString(R.string.episodes)
        }
        categoryKey == Categories.ALBUMS.key -> {
            Soil.ctx.getString(R.string.albums)
        }
        categoryKey == Categories.MIXTAPES.key -> {
            Soil.ctx.getString(R.string.mixtapes)
        }
        else -> {
            Soil.ctx.getString(R.string.unknown)
        }
}

/**
 * Builds the same play-from-search intent that openSpotifyUri starts, using the entry's shared
 * link turned into an app URI.
 */
fun getIntent(entry: Entry): Intent {
    return Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, Uri.parse(getSpotifyUri(entry.sharedUrl)))
            .setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
            .addFlags(0)
}


/**
 * Enables or disables the Splash component; DONT_KILL_APP keeps the running process alive through
 * the change.
 */
fun showAppIcon(ctx: Context, status: Boolean) {
    ctx.packageManager.setComponentEnabledSetting(
            ComponentName(ctx, Splash::class.java),
            if (status) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
    )
}

/**
 * Pins a launcher shortcut for one entry. The bitmap is loaded on a background thread using the
 * static shortcut shape, and the shortcut is built on the UI thread.
 */
fun createShortcut(act: Activity, entry: Entry) {
    Log.d(TAG, "createShortcut: ")
    act.doAsync {
        Log.d(TAG, "createShortcut: Load Image")
        val bitmap = loadImage(entry.imageUrl, false, 300)
        uiThread {
            val intent = Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, Uri.parse(getSpotifyUri(entry.sharedUrl)))
                    .setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
            val shortcutManager: ShortcutManager? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                act.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
            } else {
                null
            }
            // With pin support on API 26 and above, the system is asked to pin it, with a random
            // id and the same label form as the dynamic shortcuts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null && shortcutManager.isRequestPinShortcutSupported) {
                val shortcutBuilder = ShortcutInfo.Builder(act, "sign_for_spotify_${Random().nextInt()}")
                        .setShortLabel("${entry.titlePrimary}${if (entry.titleSecondary.isEmpty()) "" else " - " + entry.titleSecondary}")
                        .setIntent(intent)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    shortcutBuilder.setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutBuilder.setIcon(Icon.createWithBitmap(bitmap))
                }
                shortcutManager.requestPinShortcut(shortcutBuilder.build(), null)
            } else {
                // Older launchers get the legacy install-shortcut broadcast carrying the target
                // intent, label and bitmap icon, with "duplicate" set to false; a toast then shows
                // the R.string.create_shortcut_info text.
                val addIntent = Intent("android.intent.action.CREATE_SHORTCUT")
                addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent)
                addIntent.putExtra("android.intent.extra.shortcut.NAME", "${entry.titlePrimary}${if (entry.titleSecondary.isEmpty()) "" else " - " + entry.titleSecondary}")
                addIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap)
                addIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
                addIntent.putExtra("duplicate", false)
                act.sendBroadcast(addIntent)
                Toast.makeText(act, R.string.create_shortcut_info, Toast.LENGTH_LONG).show()
            }
        }
    }
}

fun rateApp() {
    // The store link resource is joined directly with this app's package name to form the listing
    // address.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Soil.ctx.getString(R.string.play_store_link) + Soil.ctx.packageName))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    Soil.ctx.startActivity(intent)
}

fun writeFeedback() {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:" + Soil.ctx.getString(R.string.feedback_mail))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(Soil.ctx.getString(R.string.feedback_mail)))
    intent.putExtra(Intent.EXTRA_SUBJECT, Soil.ctx.getString(R.string.feedback_title))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // resolveActivity checks that some app can handle the mailto intent before it is started;
    // without one a toast is shown instead.
    if (intent.resolveActivity(Soil.ctx.packageManager) != null) {
        Soil.ctx.startActivity(intent)
    } else {
        Toast.makeText(Soil.ctx, "No mail app found", Toast.LENGTH_LONG).show()
    }
}
