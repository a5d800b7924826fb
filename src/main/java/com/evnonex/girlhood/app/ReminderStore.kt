/*
 * Persists ReminderSettings as a JSON string in the private "girlhood" shared preferences, under
 * the key "reminders".
 */
package com.evnonex.girlhood.app

import android.content.Context
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object ReminderStore {
    fun current(context: Context): ReminderSettings {
        val raw = context.getSharedPreferences("girlhood", Context.MODE_PRIVATE).getString("reminders", null)
        if (raw != null) {
            // A malformed or outdated value is ignored and treated like a missing one, so readers
            // get allOff instead of an exception.
            runCatching { Json.decodeFromString<ReminderSettings>(raw) }
                .getOrNull()?.let { return it }
        }
        return ReminderSettings.allOff
    }

    fun save(context: Context, settings: ReminderSettings) {
        context.getSharedPreferences("girlhood", Context.MODE_PRIVATE).edit()
            .putString("reminders", Json.encodeToString(settings))
            .apply()
    }
}
