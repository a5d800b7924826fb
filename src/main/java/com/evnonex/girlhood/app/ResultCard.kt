/*
 * Draws one resolved pull as a card whose every size comes from the given width. The upper artwork
 * block stacks the background, the character look, up to three stickers and a badge row. The
 * message block below holds the headline and body. Everything is read from the ResolvedPull. The
 * character's palette colour is shared by the name badge and the headline pill.
 */
package com.evnonex.girlhood.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnonex.girlhood.core.ResolvedPull
import com.evnonex.girlhood.core.slotLabel

/** The result card: pack artwork, stickers and the pull's headline message. */
@Composable
fun ResultCard(
    result: ResolvedPull,
    width: Dp,
) {
    // The height keeps a 3:4 ratio with the width. At width 300dp, cardH is 400dp and artH is
    // 248dp, which leaves about 152dp for the message block.
    val cardH = width * 4 / 3
    val artH = cardH * 0.62f   // artwork block takes the upper part of the card
    // Sticker placements: x/y fractions of the artwork block with a slight rotation.
    val anchors = listOf(
        Triple(0.04f, 0.05f, -14f),
        Triple(0.80f, 0.12f, 12f),
        Triple(0.06f, 0.55f, 8f),
    )
    // Clipping before the background makes the paper fill follow the 22dp corners. Content running
    // past the fixed card height is cut off.
    Column(
        modifier = Modifier
            .width(width)
            .height(cardH)
            .clip(RoundedCornerShape(22.dp))
            .background(Theme.paper),
    ) {
        // Artwork block with stickers and the character/slot badges.
        Box(
            Modifier
                .fillMaxWidth()
                .height(artH)
                .clip(RoundedCornerShape(0.dp)),
        ) {
            // The background is drawn first so that every later child of the Box layers on top of
            // it. Crop fills the whole block even if it cuts part of the image.
            PackImage(result.background.image, Modifier.fillMaxWidth().height(artH), ContentScale.Crop)
            // The top padding (6%) plus the height (94%) add up to the full artH. The
            // bottom-centred look therefore spans the block with 8% side margins, and Fit keeps
            // the whole image visible.
            PackImage(
                result.look.image,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = width * 0.08f)
                    .padding(top = artH * 0.06f)
                    .fillMaxWidth()
                    .height(artH * 0.94f),
                ContentScale.Fit,
                contentDescription = "${result.character.name} artwork",
            )
            // The sticker index pairs each sticker with one anchor. getOrNull skips anchors that
            // have no sticker, and stickers past the third are never drawn. At width 300dp, the
            // second anchor sits 240dp from the left, and a 48dp sticker ends at 288dp.
            anchors.forEachIndexed { i, (fx, fy, rot) ->
                result.stickers.getOrNull(i)?.let { s ->
                    PackImage(
                        s.image,
                        Modifier
                            .offset(x = width * fx, y = artH * fy)
                            .size(width * 0.16f)
                            .rotate(rot),
                    )
                }
            }
            // The badge row is declared last, so it draws above the artwork and the stickers.
            Row(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name badge takes the character's palette colour, the same colour the
                // headline pill uses below.
                Text(
                    result.character.name,
                    Modifier
                        .background(colorHex(result.character.palette), CircleShape)
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
                // The weighted spacer takes all the free width, which pushes the slot badge to the
                // right edge.
                Spacer(Modifier.weight(1f))
                // The slot badge shows the slot's emoji and label. A rare entry gets a trailing
                // sparkle after two spaces.
                Text(
                    "${slotEmoji[result.entry.slot]} ${slotLabel[result.entry.slot]}${if (result.entry.rare) "  ✨" else ""}",
                    Modifier
                        .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Message block: tilted-pill headline + body
        Column(Modifier.padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 16.dp)) {
            // The rotation comes before the background, so the pill and its text tilt together.
            // maxLines caps the headline's height in the fixed card.
            Text(
                result.message.headline,
                Modifier
                    .rotate(-1.5f)
                    .background(colorHex(result.character.palette), RoundedCornerShape(6.dp))
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
            )
            Spacer(Modifier.height(10.dp))
            // The body has no line limit, so a long message is bounded only by the card's fixed
            // height.
            Text(
                result.message.body,
                color = Theme.ink, fontSize = 15.sp, lineHeight = 22.sp,
            )
        }
    }
}
