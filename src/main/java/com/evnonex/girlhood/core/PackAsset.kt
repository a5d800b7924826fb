/*
 * Serializable record of a background or sticker: an image path with tags and a numeric weight.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class PackAsset(
    val id: String,
    val image: String,
    val tags: List<String>,
    val weight: Double,
)
