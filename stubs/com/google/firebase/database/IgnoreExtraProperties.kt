// Stand-in for the Firebase realtime database's IgnoreExtraProperties annotation; Gson, which
// reads the stored objects here, ignores unknown properties anyway. See README.
package com.google.firebase.database

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
