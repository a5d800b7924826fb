/*
 * The debug panel, a bottom sheet opened by an ajc://debug link while debug mode is on. Its
 * controls force every slot open, clear today's pulls, reset today's interstitial count and turn
 * debug mode off. The Today screen reloads after each change, so it follows at once.
 */
package com.evnonex.girlhood.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Shows the debug panel. Each control keeps a local state mirror of a stored value, so its label
 * or switch redraws at once after the control writes the store. ModalBottomSheet is an
 * experimental Material 3 API, which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebugSheet(app: AppState, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // viewModel() returns the TodayViewModel held by the current ViewModelStoreOwner. When this
    // sheet shares that owner with TodayScreen, load() here reloads the same instance that the
    // Today tab draws.
    val today: TodayViewModel = viewModel()
    // The stored flag is read only once, when the sheet first composes. From then on, only this
    // state changes what the switch shows, because reading DebugFlags again would not trigger a
    // recomposition.
    val forceOpen = remember { mutableStateOf(DebugFlags.forceAllSlotsOpen(context)) }
    val debugMode = remember { mutableStateOf(app.debugMode) }
    // The count is read when the sheet opens. Only the reset button below changes this copy, so an
    // ad shown while the sheet is open does not update the label.
    val adsToday = remember { mutableIntStateOf(AdTally.shownToday(context)) }
    // Stays null until the clear button is tapped. After that it holds the count that removeDay
    // returned; for example, 2 shows "Removed 2.".
    val cleared = remember { mutableStateOf<Int?>(null) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF1A1A1A)) {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Debug", color = Theme.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            DebugRow("Force all moments open", "Every slot counts as open, whatever the time.", forceOpen.value) { on ->
                DebugFlags.setForceAllSlotsOpen(context, on)
                forceOpen.value = on
                // The flag is written before load() runs, so the view model sees the new value.
                // For example, at 03:00 with nothing pulled, turning this on moves Today from "0
                // of 3 moments today" to a Ready Morning.
                today.load()
            }
            DebugAction(
                "Clear today’s pulls",
                cleared.value?.let { "Removed $it." } ?: "Today’s moments can be pulled again.",
            ) {
                // removeDay returns how many entries it deleted for today's date key. That number
                // goes into the label.
                cleared.value = JournalStore.get(context).removeDay(LocalClock.todayString())
                // Reloading after the removal lets a Waiting phase become Ready again for slots
                // that are now empty.
                today.load()
            }
            DebugAction("Reset today’s ad count", "${adsToday.intValue} shown today.") {
                AdTally.reset(context)
                // The local copy is set to 0 directly instead of being read back from AdTally.
                adsToday.intValue = 0
            }
            DebugRow("Debug mode", "Off hides this panel until the next ajc://debug link.", debugMode.value) { on ->
                app.debugMode = on
                debugMode.value = on
                // Turning debug mode off also closes the sheet. Turning it on leaves the sheet
                // open.
                if (!on) onDismiss()
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** A switch row; a tap anywhere on it flips the switch. */
@Composable
private fun DebugRow(title: String, detail: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable. A tap passes !checked to onChange, and Role.Switch lets
    // accessibility services announce the row as a switch.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF222222))
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width left over, which keeps the Switch at the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(title, color = Theme.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(detail, color = Theme.muted, fontSize = 13.sp)
        }
        // With onCheckedChange = null the Switch takes no input of its own. The row's toggleable
        // is then the only tap target, so one tap flips the value only once.
        Switch(checked = checked, onCheckedChange = null, colors = SwitchDefaults.colors(checkedTrackColor = Theme.accent))
    }
}

/**
 * A tappable panel that shows a title and a detail line and holds no state; onClick does all the
 * work.
 */
@Composable
private fun DebugAction(title: String, detail: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so the fill and the ripple keep the rounded
    // corners. padding comes last, so the padded area is tappable too.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Theme.panel).clickable(onClick = onClick).padding(14.dp),
    ) {
        Text(title, color = Theme.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(detail, color = Theme.muted, fontSize = 13.sp)
    }
}
