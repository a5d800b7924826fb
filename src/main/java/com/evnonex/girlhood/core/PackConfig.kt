/*
 * Holds a pack's settings as one immutable value that kotlinx.serialization can encode and decode,
 * and every field is required when decoding because none has a default.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

/**
 * The annotation generates the serializer, so the type of the burst property must also be
 * serializable for this class to compile.
 */
@Serializable
data class PackConfig(
    val version: Int,
    val slotDefaults: Map<String, String>,
    val slotMinGapHours: Int,
    val eveningLatest: String,
    val interstitialChance: Map<String, Double>,
    val maxInterstitialsPerDay: Int,
    val messageRepeatDays: Int,
    val lookRepeatDays: Int,
    val characterRepeatPenalty: Double,
    val moods: List<String>,
    val moodLabels: Map<String, String>,
    val moodTags: Map<String, List<String>>,
    val tags: List<String>,
    val bottleImages: List<String>,
    val mistImage: String,
    val burst: Burst,
)
