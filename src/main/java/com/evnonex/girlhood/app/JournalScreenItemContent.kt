/*
 * Renders one resolved pull from a lazy list as a dark rounded card that opens the pull when
 * tapped, with a heart that toggles its favourite flag. Tapping the card runs a SelectPullAction,
 * which is given the shared selected state. Tapping the heart runs a ToggleFavouriteAction, which
 * is given the context, the pack and the shared entries state.
 */
package com.evnonex.girlhood.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnonex.girlhood.core.ContentPack
import com.evnonex.girlhood.core.ResolvedPull
import com.evnonex.girlhood.core.slotLabel

// One journal row: thumbnail, slot/character caption, headline and favourite toggle.
@Composable
internal fun LazyItemScope.JournalScreenItemContent(
    items: List<ResolvedPull>,
    itemIndex: Int,
    selected: MutableState<ResolvedPull?>,
    context: Context,
    pack: ContentPack,
    entries: MutableState<List<ResolvedPull>>,
) {
    // itemIndex must lie within items, or this lookup throws IndexOutOfBoundsException.
    val pull = items[itemIndex]
    // Keyed on pull, so the click lambda is rebuilt only when the row shows a different pull.
    val onOpenPull = remember(pull) { SelectPullAction(pull, selected) }
    // Clip comes before background so the fill follows the rounded corners, and clickable comes
    // before the inner padding so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF161616))
            .clickable(onClick = onOpenPull)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(56.dp, 72.dp).clip(RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The background is cropped to fill the 56×72 box, and the look drawn next sits over
            // it, inset by its padding.
            PackImage(pull.background.image, Modifier.fillMaxSize(), ContentScale.Crop)
            PackImage(pull.look.image, Modifier.fillMaxSize().padding(horizontal = 4.dp, vertical = 6.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            // Both map lookups give null for an unknown slot, and string interpolation then prints
            // "null".
            val emoji = slotEmoji[pull.entry.slot]
            val label = slotLabel[pull.entry.slot]
            val name = pull.character.name
            // A mood with a configured label shows that label, an unmapped mood shows its raw key,
            // and a null mood adds nothing; for example "calm" mapped to "Calm" yields " · Calm".
            val moodLabel = pull.entry.mood?.let { pack.config.moodLabels[it] ?: it }?.let { " · $it" } ?: ""
            val rareMark = if (pull.entry.rare) " ✨" else ""
            Text(
                "$emoji $label · $name$moodLabel$rareMark",
                color = Theme.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                pull.message.headline,
                color = Color(0xFFEEEEEE),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
        }
        val isFav = pull.entry.favourite
        val heart = if (isFav) "❤️" else "🤍"
        // Rebuilt only when context, pull or pack changes.
        val onToggleFav = remember(context, pull, pack) {
            ToggleFavouriteAction(context, pull, pack, entries)
        }
        // Only the emoji text itself is tappable, not the card around it.
        Text(
            heart,
            modifier = Modifier.clickable(onClick = onToggleFav),
            fontSize = 20.sp,
        )
    }
}
