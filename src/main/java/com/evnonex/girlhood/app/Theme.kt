/*
 * A fixed ARGB palette that composables read directly; accent is also colorHex's fallback, and
 * panel fills ShareButton's circle. Also maps each Slot to its emoji and parses theme hex colors.
 */
package com.evnonex.girlhood.app

import androidx.compose.ui.graphics.Color
import com.evnonex.girlhood.core.Slot

object Theme {
    val background = Color(0xFF0D0D0D)
    val panel = Color(0xFF1E1E1E)
    val note = Color(0xFF17172A)
    val noteBorder = Color(0xFF33335A)
    val accent = Color(0xFF7C5CFC)
    val paper = Color(0xFFF6EFE2)
    val ink = Color(0xFF3A2F2A)
    val muted = Color(0xFF888888)
    val text = Color(0xFFFFFFFF)
}

val slotEmoji = mapOf(Slot.morning to "🌅", Slot.afternoon to "☀️", Slot.evening to "🌙")

/** Parse a theme hex color like #C8A24A or C8A24A; fall back to the default accent. */
fun colorHex(hex: String): Color {
    val clean = hex.trim().removePrefix("#")
    if (clean.length != 6) return Theme.accent
    // For example, C8A24A parses to 0xC8A24A, and the OR sets full alpha. Any non-hex character
    // makes toLongOrNull return null, which falls back to accent.
    return clean.toLongOrNull(16)?.let { Color(it or 0xFF000000) } ?: Theme.accent
}
