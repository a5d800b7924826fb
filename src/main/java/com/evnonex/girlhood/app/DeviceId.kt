/*
 * Returns the saved per-install ID, or creates, saves and returns a lowercase random UUID on first
 * use, so later calls return that value.
 */
package com.evnonex.girlhood.app

import android.content.Context
import java.util.Locale
import java.util.UUID

/** Stable, private per-install UUID. */
object DeviceId {
    fun current(context: Context): String {
        val prefs = prefs(context)
        prefs.getString("deviceId", null)?.let { return it }
        val fresh = UUID.randomUUID().toString().lowercase(Locale.ROOT)
        prefs.edit().putString("deviceId", fresh).apply()
        return fresh
    }
}
