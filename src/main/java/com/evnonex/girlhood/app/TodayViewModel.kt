/*
 * Drives the Today screen as a state machine over [Phase]. load() reads the clock, slot times and
 * today's journal, then emits Ready when slots are pending and Waiting otherwise. start() and
 * choose() lead to pull(), which selects content, records it in the journal, resolves it and emits
 * Shown or Error. refreshIfChanged() compares a day-plus-open-slots signature against the one
 * saved by the last load(), so it only takes effect once load() has run. toggleFavourite() writes
 * to the journal and then patches the current phase in place.
 */
package com.evnonex.girlhood.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evnonex.girlhood.core.ContentPack
import com.evnonex.girlhood.core.NextSlot
import com.evnonex.girlhood.core.ResolvedPull
import com.evnonex.girlhood.core.SelectionInput
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.SlotTimes
import com.evnonex.girlhood.core.nextSlot
import com.evnonex.girlhood.core.openSlots
import com.evnonex.girlhood.core.resolve
import com.evnonex.girlhood.core.selectPull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The Today loop: works out which slots are open and not yet pulled today,
 * runs the pull for one of them and exposes the result as a [Phase].
 */
class TodayViewModel(app: Application) : AndroidViewModel(app) {

    /** The buffer phase is [Pulling]; [Error] is shown when a pull cannot be resolved. */
    sealed interface Phase {
        data object Loading : Phase
        /**
         * pending keeps the order of the open slots, and slot is always its first element.
         */
        data class Ready(val slot: Slot, val pending: List<Slot>, val last: ResolvedPull?) : Phase
        data class MoodStep(val slot: Slot, val pending: List<Slot>) : Phase
        data class Pulling(val slot: Slot) : Phase
        /**
         * morePending is fixed when the pull finishes and is not recomputed if slots open or close
         * while the result is shown.
         */
        data class Shown(val result: ResolvedPull, val morePending: Boolean, val next: NextSlot?) : Phase
        /**
         * todayCount is the number of distinct slots with a journal entry today, so it can include
         * slots that are no longer open.
         */
        data class Waiting(val last: ResolvedPull?, val next: NextSlot?, val todayCount: Int) : Phase
        data class Error(val message: String) : Phase
    }

    /**
     * These getters are evaluated on every access, so the pack and the journal store are looked up
     * again each time they are used.
     */
    private val context: Application get() = getApplication()
    private val pack: ContentPack get() = Pack.current
    private val journal: JournalStore get() = JournalStore.get(context)

    /**
     * Stays Loading until load() runs.
     */
    private val _phase = MutableStateFlow<Phase>(Phase.Loading)
    val phase: StateFlow<Phase> = _phase

    // Inputs of the open-slot view; refreshIfChanged() reloads when the
    // signature (day plus open slots) changes.
    private data class Snapshot(
        val today: String,
        val times: SlotTimes,
        val force: Boolean,
        val open: List<Slot>,
    ) {
        /**
         * With only afternoon open, the signature is the day string followed by ":afternoon".
         * Times and force are left out, so a change in slot times that leaves the open set the
         * same does not trigger a reload.
         */
        val signature: String get() = "$today:${open.joinToString(",") { it.name }}"
    }

    private fun snapshot(): Snapshot {
        val today = LocalClock.todayString()
        val times = SlotTimesStore.current(context, pack.config)
        val force = DebugFlags.forceAllSlotsOpen(context)
        // The debug flag skips the clock check and opens every Slot entry in declaration order.
        val open = if (force) Slot.entries.toList() else openSlots(times, LocalClock.nowMinutes())
        return Snapshot(today, times, force, open)
    }

    /**
     * While slots are forced open, no next slot is reported.
     */
    private fun nextOf(s: Snapshot): NextSlot? =
        if (s.force) null else nextSlot(s.times, LocalClock.nowMinutes())

    /** Newest resolvable journal entry. */
    private fun latestResolved(): ResolvedPull? =
        journal.all().firstNotNullOfOrNull { pack.resolve(it) }

    fun load() {
        val s = snapshot()
        // The signature is recorded before the phase is set, so later refreshes compare against
        // this load.
        loadedSignature = s.signature
        // Several entries for one slot collapse into a single element of this set.
        val done = journal.day(s.today).map { it.slot }.toSet()
        val pending = s.open.filter { it !in done }
        val last = latestResolved()
        _phase.value = if (pending.isNotEmpty()) {
            // The first open slot that is still pending is the suggestion.
            Phase.Ready(pending.first(), pending, last)
        } else {
            // This branch is reached when every open slot has been pulled today, or when no slot
            // is open.
            Phase.Waiting(last, nextOf(s), done.size)
        }
    }

    /** Reloads unless a pull is in progress or shown, and only when the signature changed. */
    fun refreshIfChanged() {
        val now = _phase.value
        // A reload here would replace a mood step or a shown result with Ready or Waiting.
        val safeToReload = now !is Phase.Pulling && now !is Phase.Shown && now !is Phase.MoodStep
        if (safeToReload && snapshot().signature != loadedSignature) load()
    }

    /** Afternoon asks for a mood first; every other slot pulls now. */
    fun start() {
        // Any phase other than Ready is ignored, so repeated taps cannot start a second pull.
        val ready = _phase.value as? Phase.Ready ?: return
        if (ready.slot == Slot.afternoon) {
            _phase.value = Phase.MoodStep(ready.slot, ready.pending)
        } else {
            pull(ready.slot, ready.pending, mood = null)
        }
    }

    /** Pulls the mood step's slot with the chosen mood. */
    fun choose(mood: String) {
        val step = _phase.value as? Phase.MoodStep ?: return
        pull(step.slot, step.pending, mood = mood)
    }

    /** Abandoning the mood step reloads the view. */
    fun cancelMood() {
        if (_phase.value is Phase.MoodStep) load()
    }

    private fun pull(slot: Slot, pending: List<Slot>, mood: String?) {
        _phase.value = Phase.Pulling(slot)
        // The date is read at pull time, not taken from the snapshot. The full journal is passed
        // as history.
        val input = SelectionInput(
            date = LocalClock.todayString(),
            slot = slot,
            mood = mood,
            deviceId = DeviceId.current(context),
            history = journal.all(),
        )
        val result = selectPull(pack, input)
        // The entry is stored before it is resolved, so even an unresolvable pull counts as done
        // on the next load().
        val entry = journal.add(result)
        val resolved = pack.resolve(entry)
        if (resolved == null) {
            _phase.value = Phase.Error("This moment could not be shown — content is out of date.")
            return
        }
        // If the pulled slot was the only pending one, this is false.
        val morePending = pending.any { it != slot }
        // A fresh snapshot is taken so the next slot reflects the time after the pull.
        _phase.value = Phase.Shown(resolved, morePending, nextOf(snapshot()))
    }

    /** Goes back to loading and re-derives the open slots. */
    fun next() {
        _phase.value = Phase.Loading
        load()
    }

    /**
     * Flips the favourite flag of the shown or latest entry and patches the
     * current phase so the heart state updates without a reload.
     */
    fun toggleFavourite() {
        // Loading, MoodStep, Pulling and Error carry no entry, so the call does nothing in those
        // phases.
        val entry = when (val now = _phase.value) {
            is Phase.Shown -> now.result.entry
            is Phase.Waiting -> now.last?.entry
            is Phase.Ready -> now.last?.entry
            else -> null
        } ?: return
        // The entry is identified by its date and slot, and the store returns the new flag.
        val fav = journal.toggleFavourite(entry.date, entry.slot)
        _phase.value = when (val now = _phase.value) {
            is Phase.Shown -> now.copy(result = now.result.copy(entry = now.result.entry.copy(favourite = fav)))
            is Phase.Waiting -> now.copy(last = now.last?.let { it.copy(entry = it.entry.copy(favourite = fav)) })
            is Phase.Ready -> now.copy(last = now.last?.let { it.copy(entry = it.entry.copy(favourite = fav)) })
            else -> now
        }
    }

    // Signature of the snapshot the current phase was loaded from.
    private var loadedSignature: String? = null

}
