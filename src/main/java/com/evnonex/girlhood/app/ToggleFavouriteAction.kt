/*
 * Click handler that flips the favourite flag of one journal entry, found by its date and slot.
 */
package com.evnonex.girlhood.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.evnonex.girlhood.core.ContentPack
import com.evnonex.girlhood.core.ResolvedPull

class ToggleFavouriteAction(
    private val context: Context,
    private val pull: ResolvedPull,
    private val pack: ContentPack,
    private val entries: MutableState<List<ResolvedPull>>,
) : () -> Unit {
  override fun invoke() {
    JournalStore.get(context).toggleFavourite(pull.entry.date, pull.entry.slot)
    // Reloading afterwards makes entries show the stored change.
    reload(context, pack, entries)
  }
}
