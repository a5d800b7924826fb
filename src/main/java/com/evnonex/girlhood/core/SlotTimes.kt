/*
 * Holds one "HH:MM" send time per slot. get reads a time by slot, and with returns a copy that has
 * one slot replaced, leaving the original unchanged.
 */
package com.evnonex.girlhood.core

// Per-slot send times ("HH:MM").

data class SlotTimes(val morning: String, val afternoon: String, val evening: String) {
    operator fun get(slot: Slot): String = when (slot) {
        Slot.morning -> morning
        Slot.afternoon -> afternoon
        Slot.evening -> evening
    }

    fun with(slot: Slot, value: String): SlotTimes = when (slot) {
        Slot.morning -> copy(morning = value)
        Slot.afternoon -> copy(afternoon = value)
        Slot.evening -> copy(evening = value)
    }

    companion object {
        /**
         * Slots missing from the pack's slotDefaults fall back to fixed times.
         */
        fun defaults(config: PackConfig) = SlotTimes(
            morning = config.slotDefaults["morning"] ?: "07:00",
            afternoon = config.slotDefaults["afternoon"] ?: "13:00",
            evening = config.slotDefaults["evening"] ?: "20:00",
        )
    }
}
