/*
 * Robolectric UI tests for the debug link and the debug panel. They check that the link opens the
 * panel both on a cold start and on a new intent, that debug mode is saved, and what each panel
 * control does to the Today screen and the journal. They also check the interstitial path with ads
 * turned off. Each test starts from resetApp, and launches are closed with use.
 */
package com.evnonex.girlhood.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.evnonex.girlhood.core.Slot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Resetting before each test stops stored flags, pulls and counts from carrying over between
     * tests.
     */
    @Before fun setUp() {
        resetApp()
        LaunchState.markLaunched(context)
    }

    /**
     * The panel counts as open while its first switch title is on screen.
     */
    private val panel get() = compose.onNodeWithText("Force all moments open")

    /**
     * Delivers a link to an activity that is already running, which is the path for links that
     * arrive while the app is open.
     */
    private fun newIntent(scenario: androidx.test.core.app.ActivityScenario<MainActivity>, uri: String) =
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }

    @Test fun debugLinkOpensThePanelOnColdStartAndNewIntent() {
        launch(uri = "ajc://debug").use {
            panel.assertExists()
            assertTrue(AppState(context).debugMode)
        }
        // debugMode is saved, since a fresh AppState reads true above. It is turned off here
        // before the second launch, so the test can check that a settings link leaves it off.
        AppState(context).debugMode = false
        launch().use {
            newIntent(it, "ajc://settings")
            panel.assertDoesNotExist()
            assertFalse(AppState(context).debugMode)
            newIntent(it, "ajc://debug")
            panel.assertExists()
            assertTrue(AppState(context).debugMode)
        }
    }

    @Test fun forcingSlotsOpenTurnsWaitingIntoReady() {
        atLocalHour(3)
        launch(uri = "ajc://debug").use {
            compose.onNodeWithText("0 of 3 moments today").assertExists()
            // The first toggleable node is the force-open row. The Switch itself is not
            // toggleable, so the row is the node that gets clicked.
            compose.onAllNodes(isToggleable())[0].performClick()
            compose.onNodeWithText("🌅 Morning").assertExists()
            assertTrue(DebugFlags.forceAllSlotsOpen(context))
        }
    }

    @Test fun clearingTodaysPullsLetsASlotBePulledAgain() {
        // After clearing, the day is empty. The next pull then stores a single entry, for the
        // morning slot.
        launch(UITestSupport.SEED_MORNING, UITestSupport.SEED_TODAY, uri = "ajc://debug").use {
            compose.onNodeWithText("Clear today’s pulls").performClick()
            assertEquals(emptyList<Any>(), JournalStore.get(context).day(LocalClock.todayString()))
            compose.onNodeWithText("Open my moment").performClick()
            assertEquals(Slot.morning, JournalStore.get(context).day(LocalClock.todayString()).single().slot)
        }
    }

    @Test fun seedTodayLandsOnWaitingWithThreeDone() {
        launch(UITestSupport.SEED_TODAY).use {
            compose.onNodeWithText("3 of 3 moments today").assertExists()
            assertEquals(Slot.entries, JournalStore.get(context).day(LocalClock.todayString()).map { it.slot })
        }
    }

    /**
     * All slots are forced open and two are already stored, so the screen offers a pull straight
     * away. After that pull the manager reports disabled and no ad is counted.
     */
    @Test fun noAdsKeepsTheInterstitialAway() {
        DebugFlags.setForceAllSlotsOpen(context, true)
        storePull(Slot.morning)
        storePull(Slot.afternoon)
        launch(UITestSupport.NO_ADS).use { scenario ->
            scenario.onActivity { InterstitialManager.preload() }
            compose.onNodeWithText("Open my moment").performClick()
            compose.waitForIdle()
            assertTrue(InterstitialManager.disabled)
            assertEquals(0, AdTally.shownToday(context))
        }
    }
}
