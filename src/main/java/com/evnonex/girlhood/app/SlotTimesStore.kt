/*
 * Keeps the three slot times as one JSON string under the "slotTimes" preference key and checks
 * them against the PackConfig on both save and read.
 */
package com.evnonex.girlhood.app

import android.content.Context
import com.evnonex.girlhood.core.PackConfig
import com.evnonex.girlhood.core.SlotTimes
import com.evnonex.girlhood.core.validateSlotTimes
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object SlotTimesStore {
    fun current(context: Context, config: PackConfig): SlotTimes {
        val defaults = SlotTimes.defaults(config)
        val raw = prefs(context).getString("slotTimes", null) ?: return defaults
        // A missing key, or JSON that fails to decode, yields the config defaults instead of
        // throwing.
        val stored = runCatching { Json.decodeFromString<Stored>(raw) }.getOrElse { return defaults }
        val candidate = SlotTimes(stored.morning, stored.afternoon, stored.evening)
        // validateSlotTimes returns null when the times are valid, so stored times that fail for
        // this config give way to the defaults.
        return if (validateSlotTimes(candidate, config) == null) candidate else defaults
    }

    fun save(context: Context, times: SlotTimes, config: PackConfig) {
        // Invalid times throw with the validator's message before anything is written.
        validateSlotTimes(times, config)?.let { throw IllegalArgumentException(it) }
        prefs(context).edit()
            .putString("slotTimes", Json.encodeToString(Stored(times.morning, times.afternoon, times.evening)))
            .apply()
    }

    /**
     * Once the key is gone, current returns the defaults.
     */
    fun reset(context: Context) {
        prefs(context).edit().remove("slotTimes").apply()
    }

    @Serializable
    private data class Stored(val morning: String, val afternoon: String, val evening: String)
}
