/*
 * Serializable record pairing a character's image with tags and a numeric weight.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class Look(
    val id: String,
    val characterId: String,
    val image: String,
    val tags: List<String>,
    val weight: Double,
)
