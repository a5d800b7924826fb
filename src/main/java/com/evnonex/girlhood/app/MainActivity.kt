/*
 * Creates the app's shared AppState once per activity and sends the data URI from each intent to
 * its handle method. The first intent arrives in onCreate and later ones arrive in onNewIntent.
 * Startup services run before the UI is set, and the whole Compose tree draws under a dark
 * Material theme built from Theme colours.
 */
/*
 * Renders the app's root screen: while the onboarding flag on the shared AppState is set, only the
 * onboarding flow is shown; otherwise a scaffold with a two-item bottom bar switches between the
 * today and journal screens. The selected tab lives in local saveable state, while onboarding and
 * the debug sheet are driven by AppState flags that their own callbacks clear.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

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
                // composables through LocalAppState.
                CompositionLocalProvider(LocalAppState provides app) {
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

@Composable
fun Root(app: AppState) {
    // Index 0 is today and 1 is journal; rememberSaveable keeps the choice across configuration
    // changes such as rotation.
    var tab by rememberSaveable { mutableIntStateOf(0) }

    if (app.showOnboarding) {
        OnboardingScreen { app.showOnboarding = false }
        // Returning early skips both the scaffold and the debug sheet while onboarding is shown.
        return
    }

    Scaffold(
        containerColor = Theme.background,
        bottomBar = {
            NavigationBar(containerColor = Theme.panel) {
                NavigationBarItem(
                    selected = tab == 0, onClick = { tab = 0 },
                    icon = { Icon(Icons.Filled.Edit, null) },
                    label = { Text(Strings.TAB_TODAY) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Theme.accent, selectedTextColor = Theme.accent,
                        indicatorColor = Theme.background))
                NavigationBarItem(
                    selected = tab == 1, onClick = { tab = 1 },
                    icon = { Icon(Icons.AutoMirrored.Filled.List, null) },
                    label = { Text(Strings.TAB_JOURNAL) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Theme.accent, selectedTextColor = Theme.accent,
                        indicatorColor = Theme.background))
            }
        },
    ) { pad -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
        // Any tab value other than 0 falls through to the journal screen.
        if (tab == 0) TodayScreen() else JournalScreen()
    } }

    // The dismiss callback clears showDebug, so the sheet stops being composed.
    if (app.showDebug) DebugSheet(app) { app.showDebug = false }
}
