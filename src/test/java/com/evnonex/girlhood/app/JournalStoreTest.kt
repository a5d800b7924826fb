/*
 * Tests the journal store's rules. The first pull for a date and slot is kept. all() lists entries
 * newest first. toggleFavourite reports false when no entry exists. removeDay returns how many
 * entries it removed. The stored file survives building a new store after resetApp.
 */
package com.evnonex.girlhood.app

import com.evnonex.girlhood.core.PullResult
import com.evnonex.girlhood.core.Slot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JournalStoreTest {
    @Before fun setUp() = resetApp()

    private fun result(date: String, slot: Slot, message: String) =
        PullResult(date, slot, null, "maya", "maya-sunny", "bg-meadow", message, listOf("st-sun"), false)

    @Test fun firstPullOfASlotWinsAndListsNewestFirst() {
        val store = JournalStore.get(context)
        store.add(result("2026-05-09", Slot.evening, "a"))
        store.add(result("2026-05-10", Slot.morning, "b"))
        store.add(result("2026-05-10", Slot.evening, "c"))
        // add returns the entry that is already stored, so the later "d" is dropped.
        assertEquals("c", store.add(result("2026-05-10", Slot.evening, "d")).messageId)
        assertEquals(listOf("c", "b", "a"), store.all().map { it.messageId })
    }

    @Test fun favouriteTogglesAndRemoveDayAndTheFileSurvivesANewStore() {
        val store = JournalStore.get(context)
        store.add(result("2026-05-10", Slot.morning, "a"))
        store.add(result("2026-05-10", Slot.afternoon, "b"))
        store.add(result("2026-05-01", Slot.morning, "c"))
        assertTrue(store.toggleFavourite("2026-05-10", Slot.morning))
        // No entry exists for that date, so the toggle returns false.
        assertFalse(store.toggleFavourite("2026-05-11", Slot.morning))
        assertEquals(2, store.removeDay("2026-05-10"))
        assertTrue(store.toggleFavourite("2026-05-01", Slot.morning))
        // resetApp forces the next get to build a new store, which reads the file again.
        resetApp()
        val reopened = JournalStore.get(context)
        assertEquals(listOf("c"), reopened.all().map { it.messageId })
        assertTrue(reopened.entry("2026-05-01", Slot.morning)!!.favourite)
    }
}
