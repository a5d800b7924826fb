/*
 * Resolves burst parameters from pack config, then expands them into randomized particles.
 * resolveBurst's result feeds generateParticles, whose caller supplies the random source, so a
 * repeated draw sequence yields identical particles.
 */
package com.evnonex.girlhood.core

import kotlin.math.floor
import kotlin.math.max

private const val CONE_CENTRE = 2.007128639793479
/**
 * Half-width of the emission cone in radians; spread scales it, so spread 1 allows offsets up to
 * ±π/4 around CONE_CENTRE.
 */
private const val CONE_HALF = Math.PI / 4

/**
 * Resolve the **effective** burst for a slot + mood, merging three layers from
 * the active pack. Later layers override only the fields they set to a positive value:
 *   1. universal defaults  (config.burst.defaults)
 *   2. per-slot personality (config.burst.bySlot[slot])
 *   3. per-mood personality (config.burst.byMood[mood] — skipped for "surprise")
 *
 * Pure. Field-wise, so a mood that only changes `count` still inherits the
 * slot's `spread`.
 */
fun resolveBurst(config: PackConfig, slot: Slot, mood: String? = null): BurstParams {
    var out = mergeBurst(config.burst.defaults, config.burst.bySlot[slot.name])
    // A null mood or "surprise" leaves the slot-level result unchanged.
    if (mood != null && mood != "surprise") out = mergeBurst(out, config.burst.byMood[mood])
    return out
}

/**
 * Null or non-positive override fields fall back to base, e.g. override count 0 over base count 20
 * keeps 20.
 */
private fun mergeBurst(base: BurstParams, override: BurstOverride?): BurstParams {
    if (override == null) return base
    return BurstParams(
        count = override.count?.takeIf { it > 0 } ?: base.count,
        durationMs = override.durationMs?.takeIf { it > 0 } ?: base.durationMs,
        spread = override.spread?.takeIf { it > 0.0 } ?: base.spread,
        speed = override.speed?.takeIf { it > 0.0 } ?: base.speed,
    )
}

/**
 * Build the particle list. Pure + injectable RNG (deterministic per rand()).
 * The angle averages two draws, so particles cluster around the cone centre.
 */
fun generateParticles(
    burst: BurstParams,
    sourceCount: Int,
    rand: () -> Double,
): List<Particle> {
    val out = ArrayList<Particle>()
    // A negative count is clamped so the result is simply empty.
    for (i in 0 until max(0, burst.count)) {
        // Averaging two draws clusters angles near the centre: draws 0.9 and 0.7 average 0.8,
        // giving offset 0.6·π/4·spread.
        val angle = CONE_CENTRE + ((rand() + rand()) / 2 - 0.5) * 2 * CONE_HALF * burst.spread
        val dist = (0.22 + rand() * 0.4) * burst.speed
        val delay = rand() * 0.35
        val size = 26 + jsRound(rand() * 30)
        val rot0 = jsRound(rand() * 360)
        val spin = jsRound((rand() - 0.5) * 360) // -180..180 degrees
        // With sourceCount ≤ 0 no draw is taken, so later particles consume a shifted sequence.
        val source = if (sourceCount > 0) floor(rand() * sourceCount).toInt() else 0
        out.add(Particle(i, angle, dist, delay, size, rot0, spin, source))
    }
    return out
}
