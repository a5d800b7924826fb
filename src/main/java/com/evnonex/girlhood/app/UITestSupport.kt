/*
 * Turns boolean launch-intent extras into test setup: one switch turns ads off, and two seeds mark
 * the app launched and rebuild the journal from pulls freshly selected for today. Each extra is
 * checked on its own in a fixed order. A null intent or an absent extra reads as false, so nothing
 * changes.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.content.Intent

import com.evnonex.girlhood.core.SelectionInput
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.selectPull

/**
 * UI-test hooks. [apply] reads a few recognized launch-intent extras and seeds
 * state so a flow can start from a known, populated screen.
 */
object UITestSupport {

    /**
     * Extra keys: a test launch must pass these exact strings with boolean values.
     */
    const val NO_ADS = "noAds"
    const val SEED_TODAY = "seedToday"
    const val SEED_MORNING = "seedMorning"

    /**
     * Applies recognized UI-test launch-intent extras.
     */
    fun apply(intent: Intent?, context: Context) {
        // UI-test launch-intent extras:
        //  - `noAds`: disables interstitials.
        //  - `seedMorning`: marks the app launched, forces all slots open and
        //    replaces the journal with a single morning pull for today.
        //  - `seedToday`: marks the app launched and replaces the journal with a
        //    pull for every slot today (the afternoon one with the "fine" mood).
        if (intent?.getBooleanExtra(NO_ADS, false) == true) {
            InterstitialManager.disabled = true
        }
        if (intent?.getBooleanExtra(SEED_MORNING, false) == true) {
            LaunchState.markLaunched(context)
            DebugFlags.setForceAllSlotsOpen(context, true)
            val store = JournalStore.get(context)
            // Clearing first leaves the seeded pull as the only journal entry, whatever an earlier
            // run stored.
            store.clear()
            store.add(
                selectPull(
                    Pack.current,
                    SelectionInput(LocalClock.todayString(), Slot.morning, null, "ui-test-device", emptyList()),
                ),
            )
        }
        // This runs after the morning seed, so when both extras are set, this clear discards the
        // morning pull and the full set for today wins. Forced-open slots stay on.
        if (intent?.getBooleanExtra(SEED_TODAY, false) == true) {
            LaunchState.markLaunched(context)
            val pack = Pack.current
            val store = JournalStore.get(context)
            store.clear()
            for (slot in Slot.entries) {
                store.add(
                    selectPull(
                        pack,
                        SelectionInput(
                            LocalClock.todayString(),
                            slot,
                            "fine".takeIf { slot == Slot.afternoon },
                            "ui-test-device",
                            store.all(),
                        ),
                    ),
                )
            }
        }
    }
}
