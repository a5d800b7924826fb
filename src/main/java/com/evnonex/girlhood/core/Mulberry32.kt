/*
 * Seeded random source for selection: the Mulberry32 generator, seeded from hashString of a seed
 * string, so the same seed always gives the same sequence of doubles in [0, 1).
 */
package com.evnonex.girlhood.core

class Mulberry32(seed: String) {
    private var state: Int = hashString(seed).toInt()

    private fun next(): Double {
        state += 0x6D2B79F5
        var t = state
        t = (t xor (t ushr 15)) * (t or 1)
        t = t xor (t + (t xor (t ushr 7)) * (t or 61))
        return ((t xor (t ushr 14)).toUInt()).toDouble() / 4294967296.0
    }

    val source: () -> Double = ::next
}
