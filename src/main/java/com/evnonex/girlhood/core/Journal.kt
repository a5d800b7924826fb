/*
 * Orders, keys and resolves journal entries. journalKey joins date and slot name with a slash,
 * sortNewestFirst orders by date and then by slot order, and resolve rebuilds a ResolvedPull by
 * looking up each id in a ContentPack. Dates compare as plain strings.
 */
package com.evnonex.girlhood.core

/**
 * Front-end rules for the collection: order, grouping, and turning an id back into
 * something you can draw.
 */

/** Stable key for a slot on a given date. */
fun journalKey(date: String, slot: Slot): String = "$date/${slot.name}"

/**
 * Newest first. Date descends, and within a date the later slot leads.
 */
fun sortNewestFirst(entries: List<JournalEntry>): List<JournalEntry> =
    entries.sortedWith(compareByDescending<JournalEntry> { it.date }.thenByDescending { it.slot.order })

/**
 * Turn an entry's ids back into something drawable.
 *
 * Null means the pack no longer contains the character, look, background or message the
 * entry points at. Stickers that are gone are skipped.
 */
fun ContentPack.resolve(entry: JournalEntry): ResolvedPull? {
    // Each lookup scans linearly and takes the first matching id; the first required id that is
    // missing returns null at once.
    val character = characters.firstOrNull { it.id == entry.characterId } ?: return null
    val look = looks.firstOrNull { it.id == entry.lookId } ?: return null
    val background = backgrounds.firstOrNull { it.id == entry.backgroundId } ?: return null
    val message = messages.firstOrNull { it.id == entry.messageId } ?: return null
    // Missing sticker ids drop out in order, so ids a, b, c with b gone resolve to the stickers
    // for a and c.
    val resolvedStickers = entry.stickerIds.mapNotNull { id -> stickers.firstOrNull { it.id == id } }
    return ResolvedPull(
        entry = entry,
        character = character,
        look = look,
        background = background,
        message = message,
        stickers = resolvedStickers,
    )
}
