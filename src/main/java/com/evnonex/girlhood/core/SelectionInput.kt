package com.evnonex.girlhood.core

/** Inputs for content selection. */
data class SelectionInput(
    /** Calendar date. */
    val date: String,
    /** Which time-of-day slot this is for. */
    val slot: Slot,
    /** Optional mood tag. */
    val mood: String? = null,
    /** Device id. */
    val deviceId: String,
    /** This device's past journal entries. */
    val history: List<JournalEntry> = emptyList(),
)
