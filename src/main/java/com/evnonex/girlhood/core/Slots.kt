/*
 * Converts "HH:mm" strings to and from minutes since midnight, and uses those minutes to check,
 * bound and unlock the three daily slot times. minutesOf is the shared parser, and every other
 * function treats its null as a malformed time. Slot order always comes from Slot.values().
 */
package com.evnonex.girlhood.core

val slotLabel: Map<Slot, String> = mapOf(
    Slot.morning to "Morning",
    Slot.afternoon to "Afternoon",
    Slot.evening to "Evening",
)

/**
 * Accepts only 00:00 through 23:59 with two-digit fields, so "9:00" and "24:00" both fail.
 */
private val HHMM = Regex("""^([01][0-9]|2[0-3]):[0-5][0-9]$""")

/** Parse "HH:mm" to minutes since midnight; null if malformed. */
fun minutesOf(hhmm: String): Int? {
    if (!HHMM.matches(hhmm)) return null
    // The regex has already matched, so both parts are digit pairs; for example, "07:30" gives
    // 7*60+30 = 450.
    val parts = hhmm.split(":").map { it.toInt() }
    return parts[0] * 60 + parts[1]
}

/** Format minutes since midnight back to "HH:mm". */
fun toHHMM(minutes: Int): String {
    // Wraps any integer into 0..1439, negatives included: -30 becomes ((-30 % 1440) + 1440) % 1440
    // = 1410, which is "23:30".
    val m = ((minutes % 1440) + 1440) % 1440
    return "%02d:%02d".format(m / 60, m % 60)
}

/**
 * Format "HH:mm" into a friendlier "h:mm am/pm" for display.
 * Returns the input unchanged if it isn't a parseable time.
 */
fun formatSlotTime(hhmm: String): String {
    val minutes = minutesOf(hhmm) ?: return hhmm
    val hour24 = minutes / 60
    val minute = minutes % 60
    // Hours 0 and 12 both show as 12, so "00:15" becomes "12:15 am" and "12:15" becomes "12:15
    // pm".
    val hour12 = (hour24 % 12).let { if (it == 0) 12 else it }
    val suffix = if (hour24 < 12) "am" else "pm"
    return "%d:%02d %s".format(hour12, minute, suffix)
}

// MARK: - Editing

/**
 * Returns an error message when a time is malformed, the slots are not ordered and spaced
 * by the minimum gap, or the evening is later than allowed; null when the times are valid.
 */
fun validateSlotTimes(times: SlotTimes, config: PackConfig): String? {
    for (slot in Slot.values()) {
        if (minutesOf(times[slot]) == null) {
            return "${slotLabel[slot]} time is not a valid time."
        }
    }
    val gap = config.slotMinGapHours * 60
    // The loop above has already returned for any unparseable time, so these !! calls cannot
    // throw.
    val morning = minutesOf(times.morning)!!
    val afternoon = minutesOf(times.afternoon)!!
    val evening = minutesOf(times.evening)!!

    // There is no wrap past midnight. With a 3-hour gap (180), morning 08:00 (480) and afternoon
    // 10:00 (600) differ by 120 and fail.
    if (afternoon - morning < gap) {
        return "Afternoon must be at least ${config.slotMinGapHours} hours after morning."
    }
    if (evening - afternoon < gap) {
        return "Evening must be at least ${config.slotMinGapHours} hours after afternoon."
    }
    // An unparseable eveningLatest skips this check.
    val eveningEnd = minutesOf(config.eveningLatest)
    if (eveningEnd != null && evening > eveningEnd) {
        return "Evening can't be later than ${formatSlotTime(config.eveningLatest)}."
    }
    return null
}

/**
 * Allowed time range for editing one slot, keeping the ordering and gap intact.
 * Morning/Evening are bounded by the fixed day window; Afternoon by its neighbours.
 */
fun slotTimeRange(slot: Slot, times: SlotTimes, config: PackConfig): MinuteRange {
    val gap = config.slotMinGapHours * 60
    val start = 0
    // Falls back to 21*60 = 1260 when eveningLatest does not parse.
    val end = minutesOf(config.eveningLatest) ?: (21 * 60)
    return when (slot) {
        // With afternoon at 13:00 (780) and a 3-hour gap, morning may range from 0 to 600.
        Slot.morning -> MinuteRange(start, (minutesOf(times.afternoon) ?: 0) - gap)
        Slot.afternoon -> MinuteRange(
            (minutesOf(times.morning) ?: 0) + gap,
            (minutesOf(times.evening) ?: 0) - gap,
        )
        Slot.evening -> MinuteRange((minutesOf(times.afternoon) ?: 0) + gap, end)
    }
}

// MARK: - Unlock logic

/** Slots whose unlock time has been reached, in day order. */
fun openSlots(times: SlotTimes, nowMinutes: Int): List<Slot> =
    Slot.values().filter { (minutesOf(times[it]) ?: Int.MAX_VALUE) <= nowMinutes }

/** The next slot still waiting to unlock today, or null if all are open. */
fun nextSlot(times: SlotTimes, nowMinutes: Int): NextSlot? {
    for (slot in Slot.values()) {
        val minutes = minutesOf(times[slot])
        // A slot exactly at nowMinutes is not returned, which matches the <= that openSlots uses
        // to count it as open.
        if (minutes != null && minutes > nowMinutes) return NextSlot(slot, minutes)
    }
    return null
}
