/*
 * Serializable record of one pull, storing chosen items by id with date, slot, optional mood and a
 * rarity flag.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

@Serializable
data class PullResult(
    val date: String,
    val slot: Slot,
    val mood: String? = null,
    val characterId: String,
    val lookId: String,
    val backgroundId: String,
    val messageId: String,
    val stickerIds: List<String>,
    val rare: Boolean,
)
