/*
 * Deterministic picking helpers: a string hash, JS-style rounding, a weighted random choice, and a
 * chain that returns the first non-empty pool.
 */
package com.evnonex.girlhood.core

import kotlin.math.floor
import kotlin.math.max

/** Simple stable string hash. */
fun hashString(s: String): UInt {
    var h = 0
    // Int arithmetic wraps on overflow; for example, "ab" gives 97*31+98 = 3105.
    for (ch in s) h = (h * 31 + ch.code)
    return if (h < 0) (-h).toUInt() else h.toUInt()
}

/**
 * JS `Math.round` semantics: round half toward +Infinity.
 */
fun jsRound(x: Double): Int = floor(x + 0.5).toInt()

/**
 * Generic rarity-weighted pick from a list of candidates. Falls back to a
 * uniform pick when total weight is 0.
 */
fun <T> pickWeighted(items: List<T>, weight: (T) -> Double, rng: () -> Double): T? {
    if (items.isEmpty()) return null
    var total = 0.0
    for (item in items) total += max(0.0, weight(item))
    // When every weight is zero or negative, index floor(rng()*size) picks uniformly.
    if (total <= 0) return items[floor(rng() * items.size).toInt()]
    var r = rng() * total
    for (item in items) {
        r -= max(0.0, weight(item))
        // With weights 1 and 3 and rand 0.5, r goes from 2 to 1 to -2, so the second item wins.
        if (r <= 0) return item
    }
    return items.last()
}

/** Returns the first non-empty pool among the stages, or an empty list. */
fun <T> widen(stages: List<() -> List<T>>): List<T> {
    for (st in stages) {
        val pool = st()
        if (pool.isNotEmpty()) return pool
    }
    return emptyList()
}
