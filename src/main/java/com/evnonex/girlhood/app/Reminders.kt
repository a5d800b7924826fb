/*
 * Schedules up to three daily reminder alarms, one per Slot, and builds the notification shown for
 * a slot. apply stores the user's flags through ReminderStore and then calls sync. sync cancels
 * every slot's alarm and re-arms only the enabled ones through schedule. Every alarm call goes
 * through the PendingIntent built by pending, so cancel and set always address the same alarm for
 * a slot. post checks permission and creates the channel again, since either can change between
 * scheduling and firing.
 */
package com.evnonex.girlhood.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.SlotTimes
import com.evnonex.girlhood.core.minutesOf
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * Daily reminders — three opt-in moments (morning / afternoon / evening).
 *
 * Uses window-based [AlarmManager.setWindow] rather than exact alarms, so
 * no SCHEDULE_EXACT_ALARM special-permission is needed. Each slot fires via
 * [ReminderReceiver].
 */
object Reminders {

    /**
     * Channel id used by both ensureChannel and the builder in post; on API 26+ a notification
     * posted to a channel that was never created is not shown.
     */
    const val CHANNEL = "daily-reminder"
    /**
     * Extra key that carries the slot's enum name in the broadcast intent built by pending.
     */
    private const val EXTRA_SLOT = "slot"

    /** Title/body per slot. */
    val copy: Map<Slot, Pair<String, String>> = mapOf(
        Slot.morning to ("Your morning girl is ready ✨" to "Who’s it going to be today?"),
        Slot.afternoon to ("How’s your day going? ✨" to "Your afternoon moment is open."),
        Slot.evening to ("One last AJC moment 🌙" to "Wind down with tonight’s girl."),
    )

    /**
     * Creating a channel that already exists only refreshes its name and description, so this can
     * run before every sync and post.
     */
    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL,
            "Daily moments",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "Reminds you when a new moment is ready." }
        manager.createNotificationChannel(channel)
    }

    /**
     * Below API 33 (TIRAMISU) posting needs no runtime grant, so this short-circuits to true; from
     * 33 on it reflects POST_NOTIFICATIONS.
     */
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * The request code is slot.ordinal, so each slot gets its own PendingIntent; intents that
     * differ only in extras would otherwise match and merge into one alarm. Building it the same
     * way each time is what lets sync cancel an earlier alarm.
     */
    private fun pending(context: Context, slot: Slot): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java)
            .setAction("com.evnonex.girlhood.REMINDER")
            .putExtra(EXTRA_SLOT, slot.name)
        return PendingIntent.getBroadcast(
            context,
            slot.ordinal, // distinct request codes per slot
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** (Re)schedule every enabled slot and cancel the rest. Safe to call anytime. */
    fun sync(
        context: Context,
        settings: ReminderSettings = ReminderStore.current(context),
        times: SlotTimes = SlotTimesStore.current(context, Pack.config),
    ) {
        ensureChannel(context)
        val am = context.getSystemService(AlarmManager::class.java)
        // Every slot is cancelled first, so a disabled slot, a changed time or a revoked
        // permission leaves no stale alarm; only slots that are both enabled and permitted are
        // re-armed.
        for (slot in Slot.entries) {
            am.cancel(pending(context, slot))
            if (settings[slot] && hasPermission(context)) {
                schedule(context, slot, times[slot])
            }
        }
    }

    fun schedule(context: Context, slot: Slot, hhmm: String) {
        // A time string that minutesOf can't parse returns here, which leaves the slot cancelled
        // by sync.
        val minutes = minutesOf(hhmm) ?: return
        val now = LocalDateTime.now()
        var next = now.toLocalDate().atTime(LocalTime.of(minutes / 60, minutes % 60))
        // A time that is not strictly after now rolls to tomorrow: at 09:00, an 08:30 slot and a
        // 09:00 slot both target the next day.
        if (!next.isAfter(now)) next = next.plusDays(1)
        val triggerAt = next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val am = context.getSystemService(AlarmManager::class.java)
        // 10 minute delivery window — no exact-alarm permission needed.
        am.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 10 * 60 * 1000L, pending(context, slot))
    }

    /**
     * Persist flags and (re)schedule. Returns false, saving everything as off,
     * if any slot is enabled but notification permission is missing.
     */
    fun apply(context: Context, settings: ReminderSettings): Boolean {
        // If any slot is enabled without the grant, all-off is stored instead of the request, and
        // false tells the caller that the request was not kept.
        if (settings.anyEnabled && !hasPermission(context)) {
            ReminderStore.save(context, ReminderSettings.allOff)
            sync(context, ReminderSettings.allOff)
            return false
        }
        ReminderStore.save(context, settings)
        sync(context, settings)
        return true
    }

    /** Post the notification for a slot. */
    fun post(context: Context, slot: Slot) {
        // Permission can be revoked after the alarm was set, so without it the notification is
        // dropped silently.
        if (!hasPermission(context)) return
        ensureChannel(context)
        // The !! requires copy to hold a title/body pair for every Slot passed in.
        val (title, body) = copy[slot]!!
        // Tapping opens MainActivity; all slots share request code 0, so they share one
        // PendingIntent.
        val open = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The notification id is slot.ordinal, so a repeat of the same slot replaces its earlier
        // notification while different slots stack.
        context.getSystemService(NotificationManager::class.java)
            .notify(slot.ordinal, notification)
    }
}
