/*
 * Records a first-launch flag in the private "girlhood" preferences file. reset removes the key,
 * so hasLaunched falls back to false.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.content.SharedPreferences

/** Persists whether the app has been launched before. */
object LaunchState {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("girlhood", Context.MODE_PRIVATE)
    fun hasLaunched(context: Context): Boolean = prefs(context).getBoolean("hasLaunched", false)
    fun markLaunched(context: Context) {
        // apply writes the change in the background and does not wait for it to reach disk.
        prefs(context).edit().putBoolean("hasLaunched", true).apply()
    }
    fun reset(context: Context) {
        prefs(context).edit().remove("hasLaunched").apply()
    }
}
