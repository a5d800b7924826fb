/*
 * Calendar arithmetic on "YYYY-MM-DD" strings, which then compare correctly as plain strings.
 */
package com.evnonex.girlhood.core

import java.time.LocalDate

object CivilDate {
    /** The date [n] days before [date], e.g. daysAgo("2026-03-01", 1) is "2026-02-28". */
    fun daysAgo(date: String, n: Int): String = LocalDate.parse(date).minusDays(n.toLong()).toString()
}
