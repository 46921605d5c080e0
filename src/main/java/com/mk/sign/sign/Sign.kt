/*
 * Hosts the app's main two-page screen, with entries on the first page and help on the second. A
 * tab bar and a swipeable pager are kept in step in both directions. The opening page depends on
 * whether cached entries exist. The menu opens settings or forces a reload followed by a rebuild.
 * A static handle lets other code rebuild this screen or jump to the help page while an instance
 * exists.
 */
package com.mk.sign.sign

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.mk.sign.R
import com.mk.sign.bases.SignActivity
import com.mk.sign.data.Firebase
import com.mk.sign.data.PersistentCache
import com.mk.sign.entries.Entries
import com.mk.sign.misc.Help
import com.mk.sign.settings.Settings
import com.mk.sign.utilities.UniversalTabsAdapter
import kotlinx.android.synthetic.main.sign.*

class Sign : SignActivity(), SignView.View
{
    override fun onCreate(saved : Bundle?)
    {
        super.onCreate(saved)
        setContentView(R.layout.sign)
        setSupportActionBar(toolbar)

        // Static handle read by the companion's recreate() and displayHelpPage(); both do nothing
        // while it is null, as it is again once this activity is destroyed.
        sign = this

        // Configure tabs.
        tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_list))
        tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_help))

        tabs.setSelectedTabIndicatorColor(Color.WHITE)

        // With two tabs, this limit keeps both page fragments alive, so switching tabs never
        // rebuilds them.
        viewPager.offscreenPageLimit = tabs.tabCount

        // Page order here must match the tab order above: Entries is index 0 and Help is index 1,
        // the index used below and by displayHelpPage.
        viewPager.adapter = UniversalTabsAdapter(supportFragmentManager, Entries(), Help())
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab : TabLayout.Tab)
            {
                viewPager?.currentItem = tab.position
            }
            override fun onTabReselected(tab : TabLayout.Tab) {}
            override fun onTabUnselected(tab : TabLayout.Tab) {}

        })

        // Open the Help page when there are no cached entries.
        viewPager.currentItem = if (PersistentCache.entries?.isEmpty() == true) 1 else 0
    }

    override fun onDestroy()
    {
        // A newer Sign may already have taken the handle.
        if (sign == this)
            sign = null
        super.onDestroy()
    }

    // Clearing first stops the items from being added twice when the menu is built again.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean
    {
        if(menu != null)
            menu.clear()

        menuInflater.inflate(R.menu.menu_sign, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        when(item?.itemId)
        {
            R.id.settings -> startActivity(Intent(this, Settings::class.java))
            // The activity is rebuilt right after the reload is requested, so its pages are
            // created again.
            R.id.update ->
            {
                Toast.makeText(this, getString(R.string.force_update),
                        Toast.LENGTH_LONG).show()
                Firebase.loadEntries()
                recreate()
            }
        }
        // Returns the superclass result even for the two handled items.
        return super.onOptionsItemSelected(item)
    }

    companion object
    {
        private val TAG = "Sign"
        var sign : Sign? = null

        // Recreate sign.
        fun recreate() = sign?.recreate()

        // Display Help fragment.
        fun displayHelpPage() = sign?.viewPager?.run {
            // A Handler made with no arguments uses the calling thread's Looper, so call this from
            // the main thread; after 300 ms it selects index 1, the Help page.
            Handler().postDelayed({ setCurrentItem(1) }, 300)
        }
    }

    // The activity is passed both as the Context and as the view.
    private val presenter = SignPresenter(this, this)
}
