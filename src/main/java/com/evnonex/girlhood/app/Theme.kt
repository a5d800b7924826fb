/*
 * A fixed ARGB palette that composables read directly; accent is also colorHex's fallback, and
 * panel fills ShareButton's circle.
 */
package com.evnonex.girlhood.app

import androidx.compose.ui.graphics.Color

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
