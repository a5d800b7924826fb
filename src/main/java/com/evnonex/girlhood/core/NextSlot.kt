/*
 * The next slot still to unlock today, with its unlock time in minutes since midnight.
 */
package com.evnonex.girlhood.core

data class NextSlot(val slot: Slot, val minutes: Int)
