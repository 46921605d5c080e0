package com.mk.sign

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.mk.sign.data.PersistentCache
import com.mk.sign.data.models.Entry
import com.mk.sign.utilities.resetEntries
import com.mk.sign.utilities.setDisplayDate
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app as Robolectric runs it, with a signed-out user and an empty database stand-in at the
 * start of each test, and pages and covers served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSignedOut() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
        idle()
        // Paper's books and the preferences outlive an application in one JVM: start empty.
        PersistentCache.clean()
        resetEntries()
        // The rating request as on a first run: not shown yet.
        setDisplayDate(null)
        // Glide joins a load to one already under way for the same cover, and a load that a
        // former test left waiting on its (now cleared) main looper never ends: covers differ
        // from test to test.
        run++
        idle()
    }

    /** The next test's application starts with an empty cache, so its start loads no covers. */
    @After
    fun emptyTheCache() {
        PersistentCache.clean()
        resetEntries()
    }

    /** Runs the main looper, with the delayed refreshes (300 ms) the app posts. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /** Runs the main looper until the condition holds, as background work posts its results. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun signIn() {
        FirebaseAuth.getInstance().signInAnonymously()
        idle()
    }

    fun entriesRef(): DatabaseReference =
            FirebaseDatabase.getInstance().reference.child(FirebaseAuth.getInstance().currentUser!!.uid).child("entries")

    /** Three entries stored out of order, so index order is A, B, C. */
    fun seedThree(): List<Entry> {
        val entries = listOf(entry("b", "track", 1), entry("c", "album", 2), entry("a", "artist", 0))
        entries.forEach { entriesRef().push().setValue(it) }
        idle()
        return entries.sortedBy { it.index }
    }

    fun entry(id: String, type: String, index: Int) =
            Entry(link(id, type), cover(id), "Title ${id.uppercase()}", "Artist ${id.uppercase()}", type, index)

    /** Picks an item of the list dialog on screen. */
    fun chooseItem(position: Int) {
        val items = (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView
        items.measure(0, 0)
        items.layout(0, 0, 1000, 1000)
        items.getChildAt(position).performClick()
        idle()
    }

    /** All the text an activity shows, in layout order. */
    fun shown(act: Activity): List<String> = texts(act.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {

        /** Pages with the elements fetchData reads, and PNG covers; paths with "gone" give 404. */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            val png = ByteArrayOutputStream().also {
                ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it)
            }.toByteArray()
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val id = path.substringAfterLast('/').substringBefore('.')
                val body = when {
                    "gone" in path -> null
                    path.endsWith(".png") -> png
                    else -> ("<html><body><img id='cover-img' src='/cover/$id.png?run=$run'>" +
                            "<h1 class='primary-title'>Title ${id.uppercase()}</h1>" +
                            "<h2 class='secondary-title'>Artist ${id.uppercase()}</h2>" +
                            "<div class='cover-art-image' style='background-image:url(//covers.test/$id.png)'></div>" +
                            "<div class='media-bd'><h1>Show ${id.uppercase()}</h1><h2>Host ${id.uppercase()}</h2></div></body></html>").toByteArray()
                }
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }

        val base = "http://127.0.0.1:${server.address.port}"

        @Volatile
        private var run = 0

        fun link(id: String, type: String = "track") = "$base/open.spotify.com/$type/$id"

        fun cover(id: String) = "$base/cover/$id.png?run=$run"
    }
}
