/*
 * Shows a card grid of moods from the pack config and reports which card the user taps.
 * `MoodPicker` reads `config.moods` for the order and number of cards and `config.moodLabels` for
 * their captions. It also uses the local `moodEmoji` table for each card's icon. It holds no state
 * of its own: a tap on a card passes that mood's key to `onChoose`, and the "Not now" button calls
 * `onCancel`, so the caller decides what happens next.
 */
package com.evnonex.girlhood.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evnonex.girlhood.core.PackConfig

/**
 * Icons keyed by the same mood strings that `config.moods` supplies; a mood missing from this map
 * still renders, with a fallback icon.
 */
private val moodEmoji = mapOf(
    "great" to "😄", "fine" to "🙂", "boost" to "⚡",
    "overwhelmed" to "😵‍💫", "low" to "🌧️", "surprise" to "🎲",
)

@Composable
fun MoodPicker(config: PackConfig, onChoose: (String) -> Unit, onCancel: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "How’s your day going?",
            color = Theme.text, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Your afternoon girl will meet you where you are.",
            color = Theme.muted, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // `chunked(2)` makes rows of two, with a shorter final row when the count is odd; for
            // example, five moods give rows [a, b], [c, d] and [e].
            for (row in config.moods.chunked(2)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (m in row) {
                        // Every card has weight 1, so cards in the same row share its width
                        // equally.
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0xFF1E1E2A))
                                .border(
                                    1.dp,
                                    if (m == "surprise") Theme.accent else Color(0xFF2C2C3C),
                                    RoundedCornerShape(16.dp),
                                )
                                .clickable { onChoose(m) }
                                .padding(vertical = 16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // A mood with no entry in `moodEmoji` shows the generic thought-bubble
                            // icon instead of leaving the card empty.
                            Text(moodEmoji[m] ?: "💭", fontSize = 26.sp)
                            Spacer(Modifier.height(6.dp))
                            // A mood without an entry in `moodLabels` shows its raw key as the
                            // caption.
                            Text(
                                config.moodLabels[m] ?: m,
                                color = Color(0xFFEAEAEA), fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                            )
                        }
                    }
                    // The lone card in an odd final row is paired with an equally weighted empty
                    // spacer, so it takes half the width like every other card instead of
                    // stretching across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f)) // keep a uniform grid
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        // Cancelling sends no mood; only the caller's `onCancel` runs.
        TextButton(onClick = onCancel) { Text("Not now") }
    }
}
