package com.evnonex.girlhood.app

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Firebase Crashlytics breadcrumbs: mirror everything to logcat, and to
 *  Crashlytics too iff Firebase is actually initialized. */
object Crash {
    private val enabled: Boolean by lazy {
        runCatching { FirebaseApp.getApps(Pack.appContext).isNotEmpty() }.getOrDefault(false)
    }

    fun log(message: String) {
        Log.d("GirlhoodDeck", message)
        if (enabled) runCatching { FirebaseCrashlytics.getInstance().log(message) }
    }

    fun record(message: String, t: Throwable) {
        Log.w("GirlhoodDeck", message, t)
        if (enabled) runCatching {
            FirebaseCrashlytics.getInstance().log(message)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }
}
