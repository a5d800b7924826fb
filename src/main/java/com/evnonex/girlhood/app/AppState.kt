/*
 * Holds the app-wide UI flags as Compose state, so screens that read them recompose when they
 * change. debugMode is the exception: each access reads or writes shared preferences directly. A
 * debug deep link turns on both debugMode and the debug panel, and replayOnboarding clears the
 * launch record before showing onboarding again.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AppState(private val context: Context) {
    /**
     * Evaluated once, when the object is built.
     */
    var showOnboarding: Boolean by mutableStateOf(!LaunchState.hasLaunched(context))
    var showDebug: Boolean by mutableStateOf(false)

    /**
     * This is not snapshot state, so changing it does not trigger recomposition.
     */
    var debugMode: Boolean
        get() = context.getSharedPreferences("girlhood", Context.MODE_PRIVATE)
            .getBoolean("debugMode", false)
        set(value) {
            context.getSharedPreferences("girlhood", Context.MODE_PRIVATE)
                .edit().putBoolean("debugMode", value).apply()
        }

    // An ajc://debug link turns on debug mode and opens the debug panel.
    fun handle(uri: Uri?) {
        // A null uri fails the safe call and leaves every flag unchanged.
        if (uri?.scheme == "ajc" && uri.host == "debug") {
            debugMode = true
            showDebug = true
        }
    }

    fun replayOnboarding() {
        LaunchState.reset(context)
        showOnboarding = true
    }
}

val LocalAppState: ProvidableCompositionLocal<AppState> = compositionLocalOf<AppState> {
    // Reading LocalAppState without a provider throws here.
    error("AppState not provided")
}
