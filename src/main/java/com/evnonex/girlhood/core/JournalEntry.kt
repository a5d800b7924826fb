/*
 * Defines the serializable journal record for one pull, which stores ids and flags that resolve
 * later maps back to content. Its factory copies a PullResult field by field, while the caller
 * supplies the pull time and favourite flag.
 */
package com.evnonex.girlhood.core

import kotlinx.serialization.Serializable

/**
 * A pull as it lives in the journal. Everything it points at is an id rather than a
 * [ResolvedPull].
 */
@Serializable
data class JournalEntry(
    val date: String,
    val slot: Slot,
    val mood: String? = null,
    val characterId: String,
    val lookId: String,
    val backgroundId: String,
    val messageId: String,
    val stickerIds: List<String>,
    val rare: Boolean,
    val pulledAt: Double = 0.0,
    val favourite: Boolean = false,
) {
    companion object {
        /**
         * pulledAt and favourite are never read from the result; unless the caller passes them
         * they are stored as 0.0 and false.
         */
        fun from(result: PullResult, pulledAt: Double = 0.0, favourite: Boolean = false) =
            JournalEntry(
                date = result.date,
                slot = result.slot,
                mood = result.mood,
                characterId = result.characterId,
                lookId = result.lookId,
                backgroundId = result.backgroundId,
                messageId = result.messageId,
                stickerIds = result.stickerIds,
                rare = result.rare,
                pulledAt = pulledAt,
                favourite = favourite,
            )
    }
}
