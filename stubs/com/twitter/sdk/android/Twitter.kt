// Stand-in for the Twitter sign-in kit's Twitter class: a plain stand-in whose logOut() clears
// nothing, since there is no Twitter session here; see README.
package com.twitter.sdk.android

object Twitter {

    @JvmStatic
    fun logOut() {
    }
}
