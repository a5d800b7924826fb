/*
 * Reads the device's local date and time in the system default time zone.
 */
package com.evnonex.girlhood.app

import java.time.LocalDate
import java.time.LocalTime

/** The device's current local calendar date ("YYYY-MM-DD"). */
object LocalClock {
    fun todayString(): String = LocalDate.now().toString()

    /** The device's current wall-clock minute since midnight (0..1439). */
    fun nowMinutes(): Int {
        val now = LocalTime.now()
        // For example, 13:05 gives 13 * 60 + 5 = 785.
        return now.hour * 60 + now.minute
    }
}
