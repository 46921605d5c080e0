package com.mk.sign.misc

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mk.sign.R

/**
 * The Help tab: one page of text on how to use the app.
 */
class Help : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?): View? =
            inflater.inflate(R.layout.help, container, false)

    companion object {

        private val TAG = "Help"
    }
}
