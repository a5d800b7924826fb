package com.evnonex.girlhood.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Optional reveal burst: default parameters with per-slot and per-mood overrides.

@Serializable
data class Burst(
    @SerialName("default") val defaults: BurstParams,
    val bySlot: Map<String, BurstOverride> = emptyMap(),
    val byMood: Map<String, BurstOverride> = emptyMap(),
)
