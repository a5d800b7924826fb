/*
 * Builds a modal bottom sheet where the user moves each moment's open time in 15-minute steps and
 * turns a per-moment reminder on or off. Slot times and reminder settings live in remembered
 * Compose state, read once from SlotTimesStore and ReminderStore. Edits go through step or
 * applyReminder, which save or schedule first and update that state only afterwards. On API 33+,
 * turning a reminder on without permission stores the slot in pendingSlot and requests
 * POST_NOTIFICATIONS, and the launcher callback then completes the toggle or shows the denial.
 * Changing or resetting times resyncs reminders only when at least one reminder is on.
 */
package com.evnonex.girlhood.app

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.SlotTimes
import com.evnonex.girlhood.core.formatSlotTime
import com.evnonex.girlhood.core.minutesOf
import com.evnonex.girlhood.core.slotLabel
import com.evnonex.girlhood.core.slotTimeRange
import com.evnonex.girlhood.core.toHHMM

/**
 * Settings sheet. The heart is "your moments": when each moment opens, and the
 * optional nudge per moment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(onDismiss: () -> Unit, onReplayIntro: () -> Unit) {
    val context = LocalContext.current
    val config = Pack.config

    // Read only on first composition, because remember has no keys; later writes go through this
    // state, not back through the store.
    val slotTimes = remember { mutableStateOf(SlotTimesStore.current(context, config)) }
    val reminders = remember { mutableStateOf(ReminderStore.current(context)) }
    // Shows the red warning near the bottom; set after a denied request or a failed schedule for
    // an enabled toggle, and never cleared in this sheet.
    val notificationsDenied = remember { mutableStateOf(false) }
    // Keeps the requesting slot across the async permission request, since the callback receives
    // only the granted flag.
    val pendingSlot = remember { mutableStateOf<Slot?>(null) }

    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val slot = pendingSlot.value
            // Cleared before acting so a later result cannot reapply an old slot.
            pendingSlot.value = null
            if (slot != null) {
                // A grant completes the original "turn on" toggle through the same path as a
                // direct toggle.
                if (granted) {
                    applyReminder(context, reminders, notificationsDenied, slot, true)
                } else {
                    // Reminder state is left alone, so the switch stays off.
                    notificationsDenied.value = true
                }
            }
        }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Color(0xFF1A1A1A)) {
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Settings", color = Theme.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)

            Text("YOUR MOMENTS", color = Color(0xFFAAAAAA), fontSize = 13.sp, letterSpacing = 1.sp)
            Text(
                "When each moment opens, and whether to get a nudge. Moments stay open until midnight.",
                color = Color(0xFF777777),
                fontSize = 13.sp,
            )

            for (slot in Slot.entries) {
                // The range comes from the whole times map, so the bounds for one slot can depend
                // on the others.
                val range = slotTimeRange(slot, slotTimes.value, config)
                // A missing or unreadable time counts as 0 here only for enabling the buttons;
                // step itself returns early in that case.
                val minutes = minutesOf(slotTimes.value[slot]) ?: 0
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color(0xFF222222))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${slotEmoji[slot]} ${slotLabel[slot]}",
                            color = Theme.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.weight(1f))
                        Switch(
                            checked = reminders.value[slot],
                            onCheckedChange = { on ->
                                if (on && !Reminders.hasPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    pendingSlot.value = slot
                                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                } else {
                                    applyReminder(context, reminders, notificationsDenied, slot, on)
                                }
                            },
                            colors = SwitchDefaults.colors(checkedTrackColor = Theme.accent),
                        )
                    }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Disabled at the bound so the button looks inert; step clamps to the
                        // range anyway.
                        StepButton("−", minutes > range.min) {
                            step(context, slot, -1, slotTimes.value, reminders.value) { slotTimes.value = it }
                        }
                        Text(
                            formatSlotTime(slotTimes.value[slot]),
                            modifier = Modifier.padding(horizontal = 8.dp),
                            color = Theme.text,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        StepButton("+", minutes < range.max) {
                            step(context, slot, 1, slotTimes.value, reminders.value) { slotTimes.value = it }
                        }
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Moments must be at least ${config.slotMinGapHours} hours apart. Evening no later than ${formatSlotTime(config.eveningLatest)}.",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF666666),
                    fontSize = 12.sp,
                )
                // Clears the stored times, then reads them again so the state matches what the
                // store now returns.
                TextButton(onClick = {
                    SlotTimesStore.reset(context)
                    slotTimes.value = SlotTimesStore.current(context, config)
                    // Follow the open times if nudges were on.
                    if (reminders.value.anyEnabled) Reminders.sync(context, reminders.value, slotTimes.value)
                }) { Text("Reset my moments") }
            }

            // The sheet is dismissed before the intro is replayed.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Theme.panel)
                    .clickable { onDismiss(); onReplayIntro() }
                    .padding(14.dp),
            ) {
                Text("Replay introduction", color = Theme.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text("Watch the welcome walkthrough again.", color = Theme.muted, fontSize = 13.sp)
            }

            if (notificationsDenied.value) {
                Text(
                    "Notifications are turned off for Girlhood Deck in your device Settings.",
                    color = Color(0xFFFF9D9D),
                    fontSize = 13.sp,
                )
            }

            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            Text(
                "v${info.versionName} (${info.longVersionCode}) \u00b7 Kotlin",
                color = Color(0xFF5A5A5A),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Apply a reminder toggle, rolling back to all-off if scheduling fails. */
private fun applyReminder(
    context: Context,
    reminders: MutableState<ReminderSettings>,
    notificationsDenied: MutableState<Boolean>,
    slot: Slot,
    enabled: Boolean,
) {
    // Next settings differ from the current ones only in this slot.
    val next = reminders.value.with(slot, enabled)
    // Local state becomes next only if scheduling reports success; otherwise every reminder shows
    // off, so a failed enable of one slot also turns off slots that were already on.
    val scheduled = Reminders.apply(context, next)
    reminders.value = if (scheduled) next else ReminderSettings.allOff
    // The warning is raised only for a failed enable, not for a failed disable.
    if (!scheduled && enabled) notificationsDenied.value = true
}

/**
 * Shifts a slot by direction times 15 minutes, clamped to its allowed range, then saves and
 * resyncs. For example, 470 minutes with a range max of 480 and direction +1 gives 485, which is
 * clamped to 480.
 */
private fun step(
    context: Context,
    slot: Slot,
    direction: Int,
    times: SlotTimes,
    reminders: ReminderSettings,
    set: (SlotTimes) -> Unit,
) {
    val config = Pack.config
    val range = slotTimeRange(slot, times, config)
    // An unreadable current time makes the step do nothing.
    val current = minutesOf(times[slot]) ?: return
    val stepped = (current + direction * 15).coerceIn(range.min, range.max)
    // Already at a bound, so nothing is saved and reminders are not touched.
    if (stepped == current) return
    val next = times.with(slot, toHHMM(stepped))
    // The save must succeed before the UI changes; if it throws, the state and reminders stay as
    // they were.
    runCatching { SlotTimesStore.save(context, next, config) }.onSuccess {
        set(next)
        // Reminders are resynced only when one is on, so they follow the new open time.
        if (reminders.anyEnabled) Reminders.sync(context, reminders, next)
    }
}

/**
 * A circular text button; when disabled it is drawn at 35% alpha and ignores clicks, and the top
 * padding moves the glyph down inside the circle.
 */
@Composable
private fun StepButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.35f)
            .size(40.dp)
            .clip(CircleShape)
            .background(Color(0xFF2F2F2F))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(top = 4.dp),
        color = Theme.text,
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
