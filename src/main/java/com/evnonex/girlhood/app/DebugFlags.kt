/*
 * Reads and writes the single debug toggle that forces all slots open, stored as a boolean that
 * defaults to false.
 */
package com.evnonex.girlhood.app

import android.content.Context

/** Debug Mode toggles. */
object DebugFlags {
    fun forceAllSlotsOpen(context: Context): Boolean =
        prefs(context).getBoolean("debug.forceAllSlots", false)

    fun setForceAllSlotsOpen(context: Context, on: Boolean) {
        prefs(context).edit().putBoolean("debug.forceAllSlots", on).apply()
    }
}
