/*
 * Creates the app's shared AppState once per activity and sends the data URI from each intent to
 * its handle method. The first intent arrives in onCreate and later ones arrive in onNewIntent.
 * Startup services run before the UI is set, and the whole Compose tree draws under a dark
 * Material theme built from Theme colours.
 */
package com.evnonex.girlhood.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Single activity hosting the whole app. Owns the shared [AppState].
 */
class MainActivity : ComponentActivity() {
    private lateinit var app: AppState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before AppState is built and before the launch intent's data is handled.
        Pack.load(applicationContext)
        UITestSupport.apply(intent, applicationContext)  // UI-test hooks from the launch intent

        app = AppState(applicationContext)
        // For a plain launch with no URI, handle receives null.
        app.handle(intent?.data)                   // cold-start deep link
        Reminders.sync(applicationContext)         // schedule the reminders
        InterstitialManager.start(applicationContext)

        enableEdgeToEdge()
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = Theme.accent,
                    background = Theme.background,
                    surface = Theme.background
                )
            ) {
                // The same AppState is given to Root directly and is also exposed to nested
                // composables through localAppState.
                CompositionLocalProvider(localAppState provides app) {
                    Root(app)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The existing activity is reused, so app is already set from onCreate and its current
        // state is kept.
        app.handle(intent.data)                    // warm-start deep link
    }
}
