/*
 * Stand-in for Firebase's FirebaseApp, which no registry here serves: no Firebase app is
 * configured, so getApps lists none and the app's Crash breadcrumbs stay in logcat.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {
    companion object {
        fun getApps(context: Context): List<FirebaseApp> = emptyList()
    }
}
