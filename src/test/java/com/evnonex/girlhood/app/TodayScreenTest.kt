/*
 * Walks the Today screen through the pulls of one day: opening a moment, the afternoon mood
 * prompt, the waiting card, the heart, and the count of interstitials. setUp skips onboarding and
 * forces all slots open, so most tests don't depend on the clock. Earlier pulls are written
 * straight into the journal with storePull, which lets a test begin at a later slot.
 */
package com.evnonex.girlhood.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnonex.girlhood.core.Slot
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodayScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        resetApp()
        LaunchState.markLaunched(context)
        DebugFlags.setForceAllSlotsOpen(context, true)
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * With no pulls, opening a moment keeps the morning entry, shows its headline and offers the
     * next moment.
     */
    @Test fun morningPullIsKeptAndRevealed() {
        launch().use {
            click("Open my moment")
            val entry = JournalStore.get(context).entry(LocalClock.todayString(), Slot.morning)!!
            compose.onNodeWithText(headline(entry)).assertExists()
            compose.onNodeWithText("Next moment").assertExists()
        }
    }

    /**
     * Once morning is stored, the next moment is the afternoon, which asks for a mood. Not now
     * returns to the afternoon card, and Overwhelmed is stored in lower case.
     */
    @Test fun afternoonAsksForAMoodAndNotNowGoesBack() {
        storePull(Slot.morning)
        launch().use {
            click("Open my moment")
            click("Not now")
            compose.onNodeWithText("☀️ Afternoon").assertExists()
            click("Open my moment")
            click("Overwhelmed")
            val entry = JournalStore.get(context).entry(LocalClock.todayString(), Slot.afternoon)!!
            assertEquals("overwhelmed", entry.mood)
            compose.onNodeWithText(headline(entry)).assertExists()
        }
    }

    /**
     * Turns forcing off and sets the clock to 3 am. With no pulls the card counts 0 of 3 and names
     * morning at 7:00; with all three stored it shows the end-of-day line.
     */
    @Test fun waitingCountsTodayAndNamesTheNextSlotOrTheEnd() {
        DebugFlags.setForceAllSlotsOpen(context, false)
        atLocalHour(3)
        launch().use {
            compose.onNodeWithText("0 of 3 moments today").assertExists()
            compose.onNodeWithText("Next: 🌅 Morning at 7:00 am").assertExists()
        }
        Slot.entries.forEach { storePull(it) }
        launch().use {
            compose.onNodeWithText("3 of 3 moments today").assertExists()
            compose.onNodeWithText("That’s every moment for today. See you tomorrow!").assertExists()
        }
    }

    /**
     * With all three slots pulled, the heart shown belongs to the evening entry, and one tap
     * stores it as a favourite.
     */
    @Test fun heartFlipsTheStoredFavourite() {
        Slot.entries.forEach { storePull(it) }
        launch().use {
            click("🤍")
            compose.onNodeWithText("❤️").assertExists()
            assertEquals(true, JournalStore.get(context).entry(LocalClock.todayString(), Slot.evening)!!.favourite)
        }
    }

    /**
     * The morning pull doesn't add to the day's ad tally. With the afternoon stored directly, the
     * next open is the evening one, which counts one interstitial; waitForIdle lets the show
     * finish first.
     */
    @Test fun interstitialCountsOnEveningNeverMorning() {
        launch().use { scenario ->
            scenario.onActivity { InterstitialManager.preload() }
            click("Open my moment")
            assertEquals(0, AdTally.shownToday(context))
            storePull(Slot.afternoon)
            click("Next moment")
            click("Open my moment")
            compose.waitForIdle()
            assertEquals(1, AdTally.shownToday(context))
        }
    }
}
