/*
 * Screen that turns either a shared link or a passed Entry into an editable entry. With shared
 * text it asks CatcherPresenter to fetch the entry and hears back through onFetchSuccessful or
 * onFetchFailed; with a passed Entry it goes straight to edit mode. setData loads the image both
 * sharp and blurred, and the title fields and finish item are shown only when the blurred load
 * succeeds. Text edits write straight into the held entry, and the finish item hands it to the
 * presenter to save or update before opening Sign.
 */
package com.mk.sign.catcher

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mk.sign.R
import com.mk.sign.bases.SignActivity
import com.mk.sign.data.Firebase
import com.mk.sign.data.models.Entry
import com.mk.sign.sign.Sign
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.catcher.*

class Catcher : SignActivity(), CatcherView.View {

    // Gets this activity as both its Context and its View, so fetch results come back through
    // onFetchSuccessful and onFetchFailed.
    private var presenter: CatcherPresenter = CatcherPresenter(this, this)

    private val act: Catcher = this

    // Filled in onCreateOptionsMenu. setData's image callback makes it visible, and the safe call
    // there does nothing if the menu is not built yet.
    private var menuItemFinish: MenuItem? = null

    // The entry being edited; it stays null until setData runs, so text changes made before then
    // are dropped.
    private var entry: Entry? = null
    // True when creating from a shared URL and false when editing an Entry passed under ARG_ENTRY;
    // it decides between save and update on finish.
    private var catchMode = true

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.catcher)

        val url = intent.getStringExtra(Intent.EXTRA_TEXT)
        // This local shadows the field, which is set only through setData.
        val entry = intent.getSerializableExtra(ARG_ENTRY) as Entry?

        if (Firebase.isAllowed()) {
            // An Entry extra wins over any shared text. Without one, the EXTRA_TEXT value goes to
            // the presenter even if null, and the presenter reports failure when it finds no link.
            if (entry != null) {
                catchMode = false
                setData(entry)
            } else
                presenter.loadData(url)

            toolbar.setTitle("")
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            onEvents()
        } else {
            // When not allowed, the toast explains why and the screen closes without loading
            // anything.
            Toast.makeText(this, getString(R.string.not_logged_in), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun onEvents() {
        primary.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke copies the text into the held entry; a null sequence is stored as
                // an empty string.
                entry?.titlePrimary = s?.toString() ?: ""
            }
        })
        secondary.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                entry?.titleSecondary = s?.toString() ?: ""
            }
        })
    }

    override fun onFetchSuccessful(entry: Entry) {
        setData(entry)
    }

    private fun setData(entry: Entry) {
        // Stored before the image loads, so the text listeners and the finish action work on this
        // entry.
        this.entry = entry

        // Plain copy into image with a 400 ms cross-fade. It has no listener, so only the blurred
        // request below drives the screen state.
        Glide.with(applicationContext)
                .asBitmap()
                .load(entry.imageUrl)
                .transition(BitmapTransitionOptions.withCrossFade(400))
                .into(image)
        // A second request for the same URL, blurred with radius 30 into imageBackground. Its
        // listener hides the progress indicator whether the load succeeds or fails.
        Glide.with(applicationContext)
                .asBitmap()
                .load(entry.imageUrl)
                .transition(BitmapTransitionOptions.withCrossFade(500))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(30)))
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        progress.visibility = View.GONE
                        Toast.makeText(act, getString(R.string.image_loading_issue), Toast.LENGTH_SHORT).show()
                        // Returning false leaves the failure to Glide's usual handling for the
                        // target; dataContainer is not made visible on this path.
                        return false
                    }

                    // Titles go in as both hint and text, so a cleared field still shows the
                    // fetched value. setText fires the listeners above, which write the same text
                    // back into entry. Returning false lets Glide still set the bitmap.
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        progress.visibility = View.GONE
                        primary.hint = entry.titlePrimary
                        primary.setText(entry.titlePrimary)
                        secondary.hint = entry.titleSecondary
                        secondary.setText(entry.titleSecondary)
                        menuItemFinish?.isVisible = true
                        dataContainer.visibility = View.VISIBLE
                        return false
                    }
                })
                .into(imageBackground)
    }

    // Called by the presenter when no link is found or the fetch returns null, and the screen then
    // closes.
    override fun onFetchFailed() {
        Toast.makeText(act, getString(R.string.url_invalid), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first stops repeated calls from inflating duplicate items.
        menu?.clear()
        menuInflater.inflate(R.menu.menu_catcher, menu)
        menuItemFinish = menu?.findItem(R.id.finish)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            // Save or update runs first, then Sign opens and this screen closes. With a null entry
            // the presenter does nothing, so Sign opens with nothing stored.
            R.id.finish -> {
                if (catchMode)
                    presenter.saveEntry(entry)
                else
                    presenter.updateEntry(entry)
                startActivity(Intent(this, Sign::class.java))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        private val TAG: String? = "Catcher"

        /**
         * Intent extra key for a Serializable Entry; its presence puts the screen into edit mode.
         */
        val ARG_ENTRY = "entry"
    }
}
