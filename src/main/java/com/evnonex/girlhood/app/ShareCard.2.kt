/*
 * Draws a small round share icon for a resolved pull; tapping it passes the current Context and
 * that pull to ShareCard.share.
 */
package com.evnonex.girlhood.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evnonex.girlhood.core.ResolvedPull

/** Round share icon that hands the pull to [ShareCard]. */
@Composable
fun ShareButton(result: ResolvedPull, size: Dp = 32.dp) {
    // Read during composition, because the click lambda runs outside composition and cannot read
    // LocalContext itself.
    val context = LocalContext.current
    // Padding comes last in the modifier chain, so it insets only the glyph: a 32dp size leaves an
    // 8dp inset and a 16dp glyph, while the whole circle stays clickable.
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = "Share this moment",
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Theme.panel)
            .clickable { ShareCard.share(context, result) }
            .padding(size / 4),
        tint = Color(0xFFCCCCCC)
    )
}
