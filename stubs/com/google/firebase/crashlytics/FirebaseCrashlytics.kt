/*
 * Stand-in for Firebase Crashlytics, which no registry here serves: breadcrumbs and exceptions go
 * to logcat under the tag "Crashlytics" instead of a crash-reporting service.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.i("Crashlytics", message)
    }

    fun recordException(t: Throwable) {
        Log.e("Crashlytics", "recorded", t)
    }

    companion object {
        private val instance = FirebaseCrashlytics()
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
