/*
 * Keeps journal entries in memory as a map keyed by journalKey(date, slot) and mirrors it to a
 * JSON file after each change. The map is loaded once, when the single shared instance is built.
 * Every public method is synchronized on the store, so reads never see a half-applied change. Each
 * mutating method updates the map first, then calls persist, which writes a temporary file and
 * renames it over journal.json.
 */
package com.evnonex.girlhood.app

import android.content.Context
import com.evnonex.girlhood.core.JournalEntry
import com.evnonex.girlhood.core.PullResult
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.journalKey
import com.evnonex.girlhood.core.sortNewestFirst
import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** On-device journal — a JSON map of "date/slot" -> entry, stored in files/journal.json. */
class JournalStore private constructor(private val file: File) {
    private val json = Json { encodeDefaults = true }
    /**
     * If the file is missing, unreadable or fails to decode, the store starts with an empty map
     * instead of failing.
     */
    private val entries = runCatching {
        if (file.exists()) json.decodeFromString(
            MapSerializer(String.serializer(), JournalEntry.serializer()), file.readText()
        ).toMutableMap() else mutableMapOf()
    }.getOrDefault(mutableMapOf())

    @Synchronized private fun persist() {
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(
            json.encodeToString(MapSerializer(String.serializer(), JournalEntry.serializer()), entries.toMap())
        )
        tmp.renameTo(file)
    }

    @Synchronized fun all(): List<JournalEntry> = sortNewestFirst(entries.values.toList())

    /**
     * Results follow Slot declaration order, and slots with no entry are skipped.
     */
    @Synchronized fun day(date: String): List<JournalEntry> =
        Slot.entries.mapNotNull { entries[journalKey(date, it)] }

    @Synchronized fun entry(date: String, slot: Slot): JournalEntry? = entries[journalKey(date, slot)]

    @Synchronized fun add(result: PullResult): JournalEntry {
        val key = journalKey(result.date, result.slot)
        // An existing entry for the slot is returned unchanged, so the first kept pull and its
        // timestamp win.
        entries[key]?.let { return it }   // this pull is already kept
        val e = JournalEntry.from(result, System.currentTimeMillis().toDouble())
        entries[key] = e
        persist()
        return e
    }

    @Synchronized fun toggleFavourite(date: String, slot: Slot): Boolean {
        val key = journalKey(date, slot)
        val e = entries[key] ?: return false
        val updated = e.copy(favourite = !e.favourite)
        entries[key] = updated
        persist()
        return updated.favourite
    }

    @Synchronized fun removeDay(date: String): Int {
        // Matching on the date followed by a slash keeps one date from catching keys that merely
        // start with the same text.
        val keys = entries.keys.filter { it.startsWith("$date/") }
        keys.forEach { entries.remove(it) }
        if (keys.isNotEmpty()) persist()
        return keys.size
    }

    @Synchronized fun clear() { entries.clear(); persist() }

    companion object {
        @Volatile private var instance: JournalStore? = null
        /**
         * The volatile field lets later callers skip the lock. The second null check inside the
         * lock stops two threads from building separate stores over the same file.
         */
        fun get(context: Context): JournalStore = instance ?: synchronized(this) {
            instance ?: JournalStore(File(context.filesDir, "journal.json")).also { instance = it }
        }
    }
}
