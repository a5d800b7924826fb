/*
 * Checks the pure selection, timing, ad, burst and decoding rules against the pack that ships in
 * the app's assets. Each pull is built from a fixed day, a slot, an optional mood, a device string
 * and a history of journal entries, so a test steers the result only through the history it
 * passes. The expected ids depend on that pack's contents, and the file path is relative to the
 * module's directory.
 */
package com.evnonex.girlhood.core

import java.io.File
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    /**
     * Read from the module's asset folder, so the tests must run with the module as the working
     * directory.
     */
    private val text = File("src/main/assets/pack.json").readText()
    private val pack = ContentPack.decode(text)
    private val config = pack.config
    private val today = "2026-05-10"
    private val yesterday = "2026-05-09"

    /**
     * Builds a history entry with no mood, no stickers and no favourite. The "-" defaults fill the
     * ids a test doesn't care about.
     */
    private fun entry(date: String, slot: Slot, character: String, message: String = "-", look: String = "-", background: String = "-") =
        JournalEntry(date, slot, null, character, look, background, message, emptyList(), false)

    private fun pull(slot: Slot, history: List<JournalEntry> = emptyList(), mood: String? = null, device: String = "d", p: ContentPack = pack) =
        selectPull(p, SelectionInput(today, slot, mood, device, history))

    // ── selection ──

    @Test fun sameInputGivesTheSamePull() {
        // The same input always yields the same pull, while eight device strings yield more than
        // one distinct pull.
        assertEquals(pull(Slot.evening, device = "a"), pull(Slot.evening, device = "a"))
        assertNotEquals((1..8).map { pull(Slot.evening, device = "$it") }.toSet().size, 1)
    }

    @Test fun todaysCharactersAreAvoidedUntilNoneRemain() {
        // With maya and zoe used today, every evening pull picks ivy. Once all three are used, any
        // of them may come back.
        val two = listOf(entry(today, Slot.morning, "maya"), entry(today, Slot.afternoon, "zoe"))
        repeat(5) { assertEquals("ivy", pull(Slot.evening, two, device = "$it").characterId) }
        val all = two + entry(today, Slot.evening, "ivy")
        assertTrue(pull(Slot.evening, all).characterId in setOf("maya", "zoe", "ivy"))
    }

    @Test fun recentMessagesLooksAndBackgroundsAreAvoidedWhileOthersRemain() {
        // Using zoe and ivy today forces maya. Her recent message, look and backgrounds are then
        // avoided, leaving the ids asserted below.
        val forceMaya = listOf(entry(today, Slot.afternoon, "zoe"), entry(today, Slot.evening, "ivy"))
        val recent = forceMaya + entry(yesterday, Slot.morning, "maya", "maya-morning", "maya-sunny", "bg-meadow") +
            entry(yesterday, Slot.evening, "maya", "-", "-", "bg-city")
        repeat(5) {
            val p = pull(Slot.morning, recent, device = "$it")
            assertEquals(listOf("maya", "maya-rare", "maya-cozy", "bg-bedroom"), listOf(p.characterId, p.messageId, p.lookId, p.backgroundId))
        }
        // With every morning message of hers recent, the pick widens instead of failing.
        val spent = recent + entry(yesterday, Slot.evening, "maya", "maya-rare")
        // Implies maya has exactly these two morning messages.
        assertTrue(pull(Slot.morning, spent).messageId in setOf("maya-morning", "maya-rare"))
    }

    @Test fun rulesRequireAndExcludeAndMoodsFilter() {
        // Marks all three day backgrounds as recent, so only the night background is left when the
        // rules allow it.
        val dayBackgrounds = listOf("bg-meadow", "bg-city", "bg-bedroom").map { entry(yesterday, Slot.morning, "x", background = it) }
        // "night-after-dark" lets the night background through in the evening only.
        assertEquals("bg-night", pull(Slot.evening, dayBackgrounds).backgroundId)
        assertNotEquals("bg-night", pull(Slot.morning, dayBackgrounds).backgroundId)
        // A low mood never gets the sun sticker, and every message it gets carries the comfort
        // tag.
        repeat(8) {
            val low = pull(Slot.afternoon, mood = "low", device = "$it")
            assertFalse("st-sun" in low.stickerIds) // "no-sun-when-low"
            assertTrue("comfort" in pack.messages.first { m -> m.id == low.messageId }.tags)
        }
        assertTrue((0 until 8).any { "st-sun" in pull(Slot.afternoon, mood = "great", device = "$it").stickerIds })
        // A mood requirement is skipped when no mood is given, and still holds against another mood.
        val sunWhenGreat = pack.copy(rules = listOf(Rule("sun-when-great", mapOf("sticker" to "sunny"), require = mapOf("mood" to listOf("great")))))
        assertTrue((0 until 8).any { "st-sun" in pull(Slot.morning, device = "$it", p = sunWhenGreat).stickerIds })
        assertTrue((0 until 8).none { "st-sun" in pull(Slot.afternoon, mood = "fine", device = "$it", p = sunWhenGreat).stickerIds })
    }

    @Test fun threeDistinctStickersAndFewerFromASmallPool() {
        val ids = pull(Slot.morning).stickerIds
        // A pull carries three different stickers. A pool of two gives two instead of failing.
        assertEquals(3, ids.toSet().size)
        assertEquals(2, pull(Slot.morning, p = pack.copy(stickers = pack.stickers.take(2))).stickerIds.size)
    }

    // ── slot times ──

    @Test fun slotTimeValidation() {
        val ok = SlotTimes.defaults(config)
        assertNull(validateSlotTimes(ok, config))
        // "7:00" is rejected while the stored form elsewhere is "06:45", so an hour needs two
        // digits.
        assertEquals("Morning time is not a valid time.", validateSlotTimes(ok.with(Slot.morning, "7:00"), config))
        // A 10:15 morning leaves under three hours before the default afternoon.
        assertEquals("Afternoon must be at least 3 hours after morning.", validateSlotTimes(ok.with(Slot.morning, "10:15"), config))
        assertEquals("Evening must be at least 3 hours after afternoon.", validateSlotTimes(ok.with(Slot.evening, "15:45"), config))
        assertEquals("Evening can't be later than 10:00 pm.", validateSlotTimes(ok.with(Slot.evening, "22:15"), config))
    }

    @Test fun slotRangesAndOpenAndNextSlots() {
        val times = SlotTimes.defaults(config)
        // Ranges are in minutes, so MinuteRange(600, 1020) runs from 10:00 to 17:00. The afternoon
        // and evening ranges overlap between 960 and 1020.
        assertEquals(MinuteRange(0, 600), slotTimeRange(Slot.morning, times, config))
        assertEquals(MinuteRange(600, 1020), slotTimeRange(Slot.afternoon, times, config))
        assertEquals(MinuteRange(960, 1320), slotTimeRange(Slot.evening, times, config))
        // At 13:00 morning and afternoon are open and evening opens at 1200, which is 20:00. At
        // 6:59 no slot is open yet, and after 20:00 no slot is next.
        assertEquals(listOf(Slot.morning, Slot.afternoon), openSlots(times, 13 * 60))
        assertEquals(NextSlot(Slot.evening, 1200), nextSlot(times, 13 * 60))
        assertEquals(emptyList<Slot>(), openSlots(times, 6 * 60 + 59))
        assertNull(nextSlot(times, 20 * 60))
    }

    // ── ads ──

    @Test fun interstitialGating() {
        // A roll that always returns 0.0 passes any positive chance, so only the other gates
        // decide.
        val always = { 0.0 }
        // Morning is refused even with a chance of 1.0.
        assertFalse(shouldShowInterstitial(Slot.morning, config.copy(interstitialChance = mapOf("morning" to 1.0)), 0, always))
        // Evening is allowed with one ad already shown today and refused at two. A cap of -1
        // refuses it even at one.
        assertTrue(shouldShowInterstitial(Slot.evening, config, 1, always))
        assertFalse(shouldShowInterstitial(Slot.evening, config, 2, always))
        assertFalse(shouldShowInterstitial(Slot.evening, config.copy(maxInterstitialsPerDay = -1), 1, always))
        // A roll of 0.49 passes and 0.5 fails for the pack's afternoon chance.
        assertTrue(shouldShowInterstitial(Slot.afternoon, config, 0) { 0.49 })
        assertFalse(shouldShowInterstitial(Slot.afternoon, config, 0) { 0.5 })
    }

    // ── burst ──

    @Test fun burstLayersMergeFieldByField() {
        // Each layer overrides only the fields it sets: the evening boost changes count and speed,
        // while the evening surprise keeps speed at 1.0.
        assertEquals(BurstParams(30, 1400, 1.2, 1.4), resolveBurst(config, Slot.evening, "boost"))
        assertEquals(BurstParams(24, 1400, 1.2, 1.0), resolveBurst(config, Slot.evening, "surprise"))
        // This override's count of 0 doesn't replace the count from the other layers, which stays
        // 18, while its speed of 0.7 does apply.
        val zero = config.copy(burst = config.burst.copy(byMood = mapOf("low" to BurstOverride(count = 0, speed = 0.7))))
        assertEquals(BurstParams(18, 1400, 1.0, 0.7), resolveBurst(zero, Slot.morning, "low"))
        // Twelve particles over three sources, each one tied to a source index from 0 to 2, seeded
        // with "x".
        val particles = generateParticles(BurstParams(12, 1400, 1.0, 1.0), 3, Mulberry32("x").source)
        assertEquals(12, particles.size)
        assertTrue(particles.all { it.sourceIndex in 0..2 })
    }

    // ── pack decoding ──

    @Test fun packDecodingIsStrict() {
        assertEquals(3, pack.characters.size)
        // An unknown key, or a required key under another name, makes decoding throw instead of
        // being ignored.
        assertThrows(SerializationException::class.java) { ContentPack.decode(text.replaceFirst("{", "{\"extra\": 1,")) }
        assertThrows(SerializationException::class.java) { ContentPack.decode(text.replace("\"mistImage\"", "\"mist\"")) }
    }
}
