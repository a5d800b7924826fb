/*
 * Decides whether an interstitial may show, given a slot, the pack config, today's count and an
 * injected random source.
 */
package com.evnonex.girlhood.core

// Pure ad-gating decisions (deterministic given injected randomness): interstitials
// are capped per day and never shown in the morning slot.

/** Effective per-day interstitial cap: the configured value, or 1 when it is negative. */
fun dailyCap(config: PackConfig): Int =
    if (config.maxInterstitialsPerDay >= 0) config.maxInterstitialsPerDay else 1

/** Roll for an interstitial in [slot]. Morning never fires; rate comes from `interstitialChance`. */
fun rollInterstitial(slot: Slot, config: PackConfig, rand: () -> Double): Boolean {
    if (slot == Slot.morning) return false
    // A slot missing from the map gets 0.0, so it never fires.
    val chance = config.interstitialChance[slot.name] ?: 0.0
    if (chance <= 0.0) return false
    return rand() < chance
}

/**
 * Should an interstitial show now? Only when under the daily cap AND the roll passes.
 * [rand] is injected so the decision stays deterministic in tests.
 */
fun shouldShowInterstitial(
    slot: Slot,
    config: PackConfig,
    shownToday: Int,
    rand: () -> Double,
): Boolean {
    if (slot == Slot.morning) return false
    // Example: a cap configured as -1 becomes 1, so once shownToday is 1 no ad shows. A cap of 0
    // blocks every interstitial.
    if (shownToday >= dailyCap(config)) return false
    return rollInterstitial(slot, config, rand)
}
