/*
 * Joins a journal entry with the full character, look, background, message and sticker objects.
 */
package com.evnonex.girlhood.core

data class ResolvedPull(
    val entry: JournalEntry,
    val character: PackCharacter,
    val look: Look,
    val background: PackAsset,
    val message: Message,
    val stickers: List<PackAsset>,
)
