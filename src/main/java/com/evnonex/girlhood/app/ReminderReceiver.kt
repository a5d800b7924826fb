/*
 * Handles a reminder alarm by loading the pack, finding the slot named in the intent, and posting
 * that slot's notification. It then schedules the next alarm at the slot's stored time, but only
 * while that reminder is still enabled.
 */
package com.evnonex.girlhood.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evnonex.girlhood.core.Slot

/** Fires when an alarm goes off — posts that slot's notification, then rearms. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Pack.config is read below, so the pack must be loaded even when this broadcast starts
        // the process.
        Pack.load(context.applicationContext)
        // A missing or unknown slot name ends the call before anything is posted.
        val slot = intent.getStringExtra("slot")
            ?.let { name -> Slot.entries.firstOrNull { it.name == name } }
            ?: return
        Reminders.post(context, slot)
        if (ReminderStore.current(context)[slot]) {
            // Rearm while this slot's reminder stays on.
            Reminders.schedule(
                context,
                slot,
                SlotTimesStore.current(context, Pack.config)[slot],
            )
        }
    }
}
