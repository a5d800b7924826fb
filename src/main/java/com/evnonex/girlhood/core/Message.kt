/*
 * Serializable record of a character's headline and body, plus slots, tags and weight.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: String,
    val characterId: String,
    val slots: List<Slot>,
    val tags: List<String>,
    val headline: String,
    val body: String,
    val weight: Double,
)
