/*
 * Opens the single private "girlhood" preferences file that SlotTimesStore reads and writes.
 */
package com.evnonex.girlhood.app

import android.content.Context
import android.content.SharedPreferences

internal fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences("girlhood", Context.MODE_PRIVATE)
