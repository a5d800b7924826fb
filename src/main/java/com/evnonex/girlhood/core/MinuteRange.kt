/*
 * Holds minimum and maximum minute bounds as plain ints, without serialization.
 */
package com.evnonex.girlhood.core

data class MinuteRange(
    val min: Int,
    val max: Int,
)
