/*
 * Draws one character chip in a lazy list. The chip is marked selected when the shared filter
 * holds that character's id, and clicking it writes the id into the filter.
 */
package com.evnonex.girlhood.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evnonex.girlhood.core.PackCharacter

class JournalItemContent(private val items: List<PackCharacter>, private val filter: MutableState<String>) {
  @Composable
  operator
  fun invoke(scope: LazyItemScope, i: Int) {
    val character = items[i]
    // The click handler is kept across recompositions for the same character
    val onClick = remember(character) { FilterSelectAction(character, filter) }
    // Each chip reads filter.value, so one click changes which chip shows selected.
    Chip(character.name, filter.value == character.id, colorHex(character.palette), onClick)
  }
}
