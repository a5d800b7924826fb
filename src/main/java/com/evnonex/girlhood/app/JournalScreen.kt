/*
 * The Journal tab: every pull in the store, newest first and resolved against the pack, under a
 * row of character chips that filters the list. Tapping a row opens its pull as a card that can be
 * shared or closed; a row's heart flips the stored favourite and the list reloads.
 */
package com.evnonex.girlhood.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnonex.girlhood.core.ContentPack
import com.evnonex.girlhood.core.PackCharacter
import com.evnonex.girlhood.core.ResolvedPull
import com.evnonex.girlhood.core.journalKey
import com.evnonex.girlhood.core.resolve

/**
 * Draws one of two layouts: the opened card when a pull is selected, or otherwise the chip row and
 * the list. The early return below keeps the two apart.
 */
@Composable
fun JournalScreen() {
    val context = LocalContext.current
    val pack = Pack.current
    // The journal is read once, inside remember's initializer, so recompositions don't read the
    // store again. Later changes come only from calls that pass this same state to reload.
    val entries = remember { mutableStateOf<List<ResolvedPull>>(emptyList()).also { reload(context, pack, it) } }
    // Holds a character id; empty shows every character.
    val filter = remember { mutableStateOf("") }
    // A non-null value replaces the whole list with that pull's card.
    val selected = remember { mutableStateOf<ResolvedPull?>(null) }

    // Reading the state into a local value lets the null check smart-cast it for the block below.
    val open = selected.value
    if (open != null) {
        // Registered only while a card is open, so back closes the card instead of leaving the
        // screen.
        BackHandler { selected.value = null }
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The card takes the available width minus 40dp, capped at 360dp. At 320dp it is 280dp
            // wide; at 600dp it stays at 360dp.
            val cardWidth = minOf(maxWidth - 40.dp, 360.dp)
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { selected.value = null }) { Text("Close") }
                    Spacer(Modifier.weight(1f))
                    ShareButton(open, 40.dp)
                }
                ResultCard(open, cardWidth)
            }
        }
        // Returning here skips the list. filter and entries are remembered above this point, so
        // closing the card restores the same filter and list.
        return
    }

    val characters = pack.characters
    // Both are remembered against the character list, so they are built again only when that list
    // changes.
    val chip = remember(characters) { JournalItemContent(characters, filter) }
    val chipKey = remember(characters) { ItemKeyLambda({ (it as PackCharacter).id }, characters) }
    // The filter is reapplied on every recomposition. An empty filter passes every pull; a
    // character id keeps only that character's pulls, in their newest-first order.
    val shown = entries.value.filter { filter.value.isEmpty() || it.character.id == filter.value }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text("Journal", color = Theme.text, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        LazyRow(
            Modifier.padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The "All" chip counts as selected whenever the filter is empty, and tapping it
            // clears the filter.
            item { Chip("All", filter.value.isEmpty(), Theme.accent) { filter.value = "" } }
            // Each chip is keyed by character id, and lazy list keys must be unique within the
            // row.
            items(
                characters.size,
                key = { chipKey(it)!! },
                contentType = ItemContentTypeLambda(DefaultItemKey, characters),
            ) { chip(this, it) }
        }
        // There are two empty texts: one for no pulls at all, and one for no pulls with the chosen
        // character.
        if (shown.isEmpty()) {
            Text(
                if (entries.value.isEmpty()) "No moments yet. Your pulls will be kept here." else "No moments with her yet.",
                color = Theme.muted, fontSize = 15.sp,
            )
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by date and slot. The store keeps one entry for each pair, so
                // keys stay unique and each row's state follows its entry across reloads.
                items(
                    shown.size,
                    key = ItemKeyLambdaSecond({ (it as ResolvedPull).entry.let { e -> journalKey(e.date, e.slot) } }, shown),
                    contentType = ItemContentTypeLambdaSecond(DefaultItemKeySecond, shown),
                ) { JournalScreenItemContent(shown, it, selected, context, pack, entries) }
            }
        }
    }
}

/** A filter chip: filled with [color] while selected, outlined in it otherwise. */
@Composable
fun Chip(label: String, selected: Boolean, color: Color, onClick: () -> Unit) {
    // The modifier order matters. The chip is clipped to a circle before the fill, border and
    // ripple are drawn, and padding comes last so the whole padded chip is tappable.
    Text(
        label,
        Modifier
            .clip(CircleShape)
            .background(if (selected) color else Theme.panel)
            .border(1.dp, color, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = Theme.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
    )
}

/** Refills [entries] from the journal, newest first; entries the pack can't resolve drop out. */
fun reload(context: Context, pack: ContentPack, entries: MutableState<List<ResolvedPull>>) {
    // The whole list is replaced in one assignment, so everything that reads entries recomposes
    // once. mapNotNull keeps the store's order.
    entries.value = JournalStore.get(context).all().mapNotNull { pack.resolve(it) }
}
