// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for
// layout/sign.xml (the plugin no longer exists); see README.
package kotlinx.android.synthetic.main.sign

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.mk.sign.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
