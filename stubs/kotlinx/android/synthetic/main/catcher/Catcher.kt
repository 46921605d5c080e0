// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for
// layout/catcher.xml (the plugin no longer exists); see README.
package kotlinx.android.synthetic.main.catcher

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.mk.sign.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.primary: EditText get() = findViewById(R.id.primary)
val Activity.secondary: EditText get() = findViewById(R.id.secondary)
val Activity.image: ImageView get() = findViewById(R.id.image)
val Activity.imageBackground: ImageView get() = findViewById(R.id.imageBackground)
val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
val Activity.dataContainer: LinearLayout get() = findViewById(R.id.dataContainer)
