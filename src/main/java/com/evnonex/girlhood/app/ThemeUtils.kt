/*
 * Maps each Slot to its emoji and parses theme hex colors; the JVM class for these functions is
 * named ThemeKt.
 */
@file:JvmName("ThemeKt")

package com.evnonex.girlhood.app

import androidx.compose.ui.graphics.Color
import com.evnonex.girlhood.core.Slot

val slotEmoji = mapOf(Slot.morning to "🌅", Slot.afternoon to "☀️", Slot.evening to "🌙")

/** Parse a theme hex color like #C8A24A or C8A24A; fall back to the default accent. */
fun colorHex(hex: String): Color {
    val clean = hex.trim().removePrefix("#")
    if (clean.length != 6) return Theme.accent
    // For example, C8A24A parses to 0xC8A24A, and the OR sets full alpha. Any non-hex character
    // makes toLongOrNull return null, which falls back to accent.
    return clean.toLongOrNull(16)?.let { Color(it or 0xFF000000) } ?: Theme.accent
}
