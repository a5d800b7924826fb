/*
 * Shared set-up for the app's Robolectric tests: a clean slate per test, pulls stored as the Today
 * screen stores them, and MainActivity launched as a launcher or a link would launch it.
 */
package com.evnonex.girlhood.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evnonex.girlhood.core.JournalEntry
import com.evnonex.girlhood.core.SelectionInput
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.selectPull
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

internal val context: Application get() = ApplicationProvider.getApplicationContext()

/** Forgets what outlives one test's application: the journal singleton, the ad switch, the zone. */
internal fun resetApp() {
    forget(JournalStore::class.java, "instance")
    // AndroidViewModelFactory keeps the first test's Application for the whole JVM.
    forget(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
    InterstitialManager.disabled = false
    TimeZone.setDefault(null)
    Pack.load(context)
}

private fun forget(type: Class<*>, field: String) =
    type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

/** Moves the default time zone so that the local clock reads [hour] o'clock. */
internal fun atLocalHour(hour: Int) {
    val offset = (hour - LocalTime.now(ZoneOffset.UTC).hour + 36) % 24 - 12
    TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)))
}

internal fun storePull(slot: Slot, mood: String? = null): JournalEntry {
    val store = JournalStore.get(context)
    return store.add(selectPull(Pack.current, SelectionInput(LocalClock.todayString(), slot, mood, "test", store.all())))
}

internal fun headline(entry: JournalEntry) = Pack.current.messages.first { it.id == entry.messageId }.headline

internal fun launch(vararg extras: String, uri: String? = null): ActivityScenario<MainActivity> {
    val intent = Intent(context, MainActivity::class.java)
    extras.forEach { intent.putExtra(it, true) }
    uri?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
    return ActivityScenario.launch(intent)
}
