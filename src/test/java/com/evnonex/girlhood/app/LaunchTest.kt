/*
 * Drives MainActivity under Robolectric through onboarding, the settings sheet, the reminder
 * switches and the reminder receiver, then checks what was stored, which alarms are scheduled and
 * which notifications were posted. Every test starts from resetApp. Notification permission is
 * either granted up front through the application shadow or refused by handing the activity a
 * denial for its latest request. Alarms are read from the AlarmManager shadow, so their counts
 * show what the app scheduled during the test.
 */
package com.evnonex.girlhood.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.SlotTimes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = resetApp()

    /**
     * A getter rather than a stored list, so each read shows the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun grant() = shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Scrolls first because the node may sit below the visible part of a scrolling sheet.
     */
    private fun SemanticsNodeInteraction.tap() = performScrollTo().performClick()
    /**
     * Passes a single DENIED result, so it assumes the latest request asked for one permission;
     * the activity reacts as if the user refused in the system dialog.
     */
    private fun deny(scenario: ActivityScenario<MainActivity>) = scenario.onActivity {
        val request = shadowOf(it).lastRequestedPermission
        it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    }
    private fun openSettings() = compose.onNodeWithContentDescription("Settings").performClick()

    /**
     * The first launch shows onboarding and Skip ends it. The second launch is a new activity on
     * the same stored state, so onboarding stays hidden until Replay introduction brings it back.
     */
    @Test fun firstLaunchShowsOnboardingThenTodayAndJournalTabsAndReplay() {
        grant()
        launch().use {
            compose.onNodeWithText("Three Little Moments").assertExists()
            click("Skip")
            compose.onNodeWithText("Three Little Moments").assertDoesNotExist()
        }
        launch().use {
            compose.onNodeWithText("Three Little Moments").assertDoesNotExist()
            click("Journal")
            compose.onNodeWithText("No moments yet. Your pulls will be kept here.").assertExists()
            // More than one node reads "Today"; the first one is taken as the tab.
            compose.onAllNodesWithText("Today")[0].performClick()
            openSettings()
            compose.onNodeWithText("Replay introduction").tap()
            compose.onNodeWithText("Three Little Moments").assertExists()
        }
    }

    /**
     * Four Next taps reach the last page. With permission already granted, Get Started turns all
     * reminders on and schedules three alarms, one per slot.
     */
    @Test fun getStartedWithPermissionTurnsEveryReminderOn() {
        grant()
        launch().use {
            repeat(4) { click("Next") }
            click("Get Started")
            assertEquals(ReminderSettings.allOn, ReminderStore.current(context))
            assertEquals(3, alarms.size)
            assertTrue(LaunchState.hasLaunched(context))
        }
    }

    /**
     * Nothing is granted, so Skip asks for permission. A denial still ends onboarding, but every
     * reminder stays off and no alarm is set.
     */
    @Test fun deniedPermissionFinishesOnboardingWithNoReminders() {
        launch().use {
            click("Skip")
            deny(it)
            compose.onNodeWithText("Three Little Moments").assertDoesNotExist()
            assertEquals(ReminderSettings.allOff, ReminderStore.current(context))
            assertEquals(0, alarms.size)
        }
    }

    @Test fun settingsStepsStoreTimesWithinTheRangeAndReset() {
        // Moves the local clock to 3 am so morning is the next slot; markLaunched skips
        // onboarding.
        atLocalHour(3)
        LaunchState.markLaunched(context)
        launch().use {
            openSettings()
            val times = { SlotTimesStore.current(context, Pack.config) }
            // The first "−" button belongs to morning: one tap moves it from 7:00 to 06:45, which
            // the Today screen then names as the next moment.
            compose.onAllNodesWithText("−")[0].tap()
            assertEquals("06:45", times().morning)
            // Uses the node's own click action because a touch at its centre could land on another
            // part of the sheet.
            compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithText("Next: 🌅 Morning at 6:45 am").assertExists()
            openSettings()
            // The third "+" belongs to evening; after nine taps it is stored as 22:00 and shown as
            // 10:00 pm.
            repeat(9) { compose.onAllNodesWithText("+")[2].tap() }
            assertEquals("22:00", times().evening)
            compose.onNodeWithText("10:00 pm").assertExists()
            compose.onNodeWithText("Reset my moments").tap()
            assertEquals(SlotTimes.defaults(Pack.config), times())
            compose.onNodeWithText("v1.0.0 (1) · Kotlin").assertExists()
        }
    }

    /**
     * allOn at launch schedules three alarms. The first switch is morning, so turning it off
     * stores allOn without morning and leaves two alarms.
     */
    @Test fun turningAReminderOffCancelsItsAlarm() {
        grant()
        LaunchState.markLaunched(context)
        ReminderStore.save(context, ReminderSettings.allOn)
        launch().use {
            assertEquals(3, alarms.size)
            openSettings()
            compose.onAllNodes(isToggleable())[0].performClick()
            assertEquals(ReminderSettings.allOn.with(Slot.morning, false), ReminderStore.current(context))
            assertEquals(2, alarms.size)
        }
    }

    /**
     * Without permission, turning a switch on asks for it. After a denial the warning appears and
     * the stored settings stay all off.
     */
    @Test fun turningAReminderOnAsksForPermissionAndADenialWarns() {
        LaunchState.markLaunched(context)
        launch().use {
            openSettings()
            compose.onAllNodes(isToggleable())[1].performClick()
            deny(it)
            compose.onNodeWithText("Notifications are turned off for Girlhood Deck in your device Settings.").assertExists()
            assertEquals(ReminderSettings.allOff, ReminderStore.current(context))
        }
    }

    /**
     * Runs without an activity. sync schedules the single evening alarm, which is then cancelled
     * so that a new alarm after onReceive shows the receiver rearmed it. The posted title comes
     * from the evening copy, the tap opens MainActivity, and the new alarm's operation equals the
     * first one.
     */
    @Test fun receiverPostsTheSlotsNotificationAndRearms() {
        grant()
        ReminderStore.save(context, ReminderSettings.allOff.with(Slot.evening, true))
        Reminders.sync(context)
        val operation = alarms.single().operation
        context.getSystemService(AlarmManager::class.java).cancel(operation)
        ReminderReceiver().onReceive(context, shadowOf(operation).savedIntent)
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Reminders.copy.getValue(Slot.evening).first, posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
        assertEquals(operation, alarms.single().operation)
    }
}
