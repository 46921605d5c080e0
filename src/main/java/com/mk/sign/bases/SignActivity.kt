/*
 * Base activity that runs setMode() right after the platform onCreate for each subclass that calls
 * super.
 */
package com.mk.sign.bases

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.mk.sign.utilities.setMode

open class SignActivity : AppCompatActivity() {

    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setMode()
    }
}
