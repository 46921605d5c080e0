/*
 * Presenter for the main screen that stores a context and a nullable view; its Actions contract
 * declares no methods, so it adds nothing beyond BasePresenter.
 */
package com.mk.sign.sign

import android.content.Context
import com.mk.sign.bases.mvp.BasePresenter

class SignPresenter(var ctx : Context, var view : SignView.View?)
    : BasePresenter(), SignView.Actions
{
    companion object
    {
        val TAG = "SignPresenter"
    }
}
