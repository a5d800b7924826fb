/*
 * Holds one on/off flag per reminder slot and is stored as JSON by ReminderStore. get and with map
 * a Slot to its field, and anyEnabled reports whether any slot is on.
 */
package com.evnonex.girlhood.app

import com.evnonex.girlhood.core.Slot
import kotlinx.serialization.Serializable

/** Which reminders are on. All off by default. */
@Serializable
data class ReminderSettings(
    val morning: Boolean = false,
    val afternoon: Boolean = false,
    val evening: Boolean = false,
) {
    /**
     * This when has no else branch, so a new Slot entry stops compiling until both get and with
     * handle it.
     */
    operator fun get(slot: Slot): Boolean = when (slot) {
        Slot.morning -> morning
        Slot.afternoon -> afternoon
        Slot.evening -> evening
    }

    /**
     * Returns a changed copy and leaves this instance as it was, e.g. allOff.with(Slot.evening,
     * true) turns on evening only.
     */
    fun with(slot: Slot, on: Boolean): ReminderSettings = when (slot) {
        Slot.morning -> copy(morning = on)
        Slot.afternoon -> copy(afternoon = on)
        Slot.evening -> copy(evening = on)
    }

    val anyEnabled: Boolean get() = morning || afternoon || evening

    companion object {
        val allOn = ReminderSettings(morning = true, afternoon = true, evening = true)
        val allOff = ReminderSettings()
    }
}
