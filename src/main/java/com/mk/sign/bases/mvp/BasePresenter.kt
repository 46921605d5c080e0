/*
 * Presenter base that holds one view reference between attachView and detachView.
 * checkViewAttached throws ViewNotAttachedException when none is held, so callers can guard view
 * updates.
 */
package com.mk.sign.bases.mvp

open class BasePresenter {

    private var mvpView: Any? = null

    open fun attachView(view: Any?) {
        this.mvpView = view
    }

    open fun detachView() {
        mvpView = null
    }

    val isViewAttached: Boolean
        get() = mvpView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw ViewNotAttachedException()
    }

    class ViewNotAttachedException : RuntimeException("Attach view before requesting data or updating the view.")

    companion object {

        private val TAG = "BasePresenter"
    }
}
