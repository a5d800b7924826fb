/*
 * Keeps a daily count of shown interstitials as one JSON record in shared preferences, holding a
 * date string and a count. A record from another day reads as zero, so the tally restarts each day
 * with no cleanup step. markShown reads through shownToday and writes the incremented value back,
 * and reset deletes the record.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Per-calendar-day count of interstitials shown. */
object AdTally {
    @Serializable
    private data class Stored(val date: String, val count: Int)

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("girlhood", Context.MODE_PRIVATE)

    fun shownToday(context: Context, today: String = LocalClock.todayString()): Int {
        val raw = prefs(context).getString("interstitials", null) ?: return 0
        /**
         * A stored value that does not decode counts as zero instead of throwing.
         */
        val s = runCatching { Json.decodeFromString(Stored.serializer(), raw) }.getOrNull()
            ?: return 0
        /**
         * Negative stored counts are clamped to 0. For example, a stored ("d1", 3) read with today
         * "d2" gives 0, so markShown then writes ("d2", 1).
         */
        return if (s.date == today) maxOf(0, s.count) else 0
    }

    fun markShown(context: Context, today: String = LocalClock.todayString()): Int {
        val next = shownToday(context, today) + 1
        prefs(context).edit()
            .putString(
                "interstitials",
                Json.encodeToString(Stored.serializer(), Stored(today, next)),
            )
            .apply()
        return next
    }

    fun reset(context: Context) {
        prefs(context).edit().remove("interstitials").apply()
    }
}
