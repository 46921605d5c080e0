/*
 * Presenter contract: attach to an Android View, later detach from it.
 */
package com.mk.sign.bases.mvp

import android.view.View

interface Presenter {
    fun attachView(view: View?)

    fun detachView()
}
