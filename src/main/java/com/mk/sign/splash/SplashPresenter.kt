/*
 * Presenter for the splash screen that stores a context and a nullable view, with no actions of
 * its own.
 */
package com.mk.sign.splash

import android.content.Context
import com.mk.sign.bases.mvp.BasePresenter

class SplashPresenter(var ctx : Context, var view : SplashView.View?)
    : BasePresenter(), SplashView.Actions
{
    companion object
    {
        val TAG = "SplashPresenter"
    }
}
