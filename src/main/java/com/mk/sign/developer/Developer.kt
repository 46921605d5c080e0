package com.mk.sign.developer

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.mk.sign.R
import com.mk.sign.bases.SignActivity

/**
 * A plain page with the app's name, version and feedback address; the name and the address come
 * straight from the layout.
 */
class Developer : SignActivity() {

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.developer)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        findViewById<TextView>(R.id.version).text = getString(R.string.developer_version, version)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    companion object {

        private val TAG = "Developer"
    }
}
