/*
 * Entry screen that never sets a layout: on creation it runs updateAllComponents, starts
 * Authentication and finishes itself, in that order.
 */
package com.mk.sign.splash

import android.content.Intent
import android.os.Bundle
import com.mk.sign.authentication.Authentication
import com.mk.sign.bases.SignActivity
import com.mk.sign.utilities.updateAllComponents

class Splash : SignActivity(), SplashView.View
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        updateAllComponents()
        startActivity(Intent(this, Authentication::class.java))
        // Finishing takes the splash off the back stack, so pressing back from Authentication does
        // not return here.
        finish()
    }

    companion object
    {
        private val TAG = "Splash"
    }

    private val presenter = SplashPresenter(this, this)
}
