/*
 * The reveal burst's parameters, and an override layer whose unset fields keep the layer below.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class BurstParams(
    val count: Int,
    val durationMs: Int,
    val spread: Double,
    val speed: Double,
)

@Serializable
data class BurstOverride(
    val count: Int? = null,
    val durationMs: Int? = null,
    val spread: Double? = null,
    val speed: Double? = null,
)
