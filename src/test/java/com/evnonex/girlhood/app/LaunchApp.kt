/*
 * The README's start command, not a test (surefire's default run leaves it out): launches
 * MainActivity under Robolectric as a launcher or a link would, then prints the texts on screen,
 * the activities started, the alarms set and the notifications posted, and writes
 * target/screen.png. Options (system properties):
 *   -Duri=<data URI>            the launch intent's data, e.g. ajc://debug
 *   -Dextras=<name,name>        boolean launch extras, e.g. seedToday,noAds
 *   -Dclick=<text,text>         texts or descriptions to tap in turn; switch:N taps the Nth switch
 *   -Dpermission=deny           the answer to a notification permission request (grant otherwise)
 *   -Dfire=alarms               lets every alarm that is set go off once, at the end
 */
package com.evnonex.girlhood.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule val compose = createEmptyComposeRule()

    private var answered: Any? = null

    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun tap(text: String) {
        val node = if (text.startsWith("switch:")) {
            compose.onAllNodes(isToggleable())[text.removePrefix("switch:").toInt()]
        } else {
            compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).onFirst()
        }
        // The node's own click action: a touch at its centre could land on a sheet above it.
        if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) {
            node.performSemanticsAction(SemanticsActions.OnClick)
        } else {
            node.performClick()
        }
    }

    /** Answers the activity's newest permission request, as the user would in the system dialog. */
    private fun answerPermissionRequest(activity: MainActivity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        val grant = System.getProperty("permission") != "deny"
        if (grant) shadowOf(context).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test fun start() {
        launch(*list("extras").toTypedArray(), uri = System.getProperty("uri")?.takeIf { it.isNotBlank() }).use { scenario ->
            compose.waitForIdle()
            for (text in list("click")) {
                tap(text)
                compose.mainClock.advanceTimeBy(3_000)
                scenario.onActivity { answerPermissionRequest(it) }
                compose.waitForIdle()
            }
            val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
            if (System.getProperty("fire") == "alarms") {
                alarms.scheduledAlarms.toList().forEach { it.operation?.send() }
                shadowOf(Looper.getMainLooper()).idle()
                compose.waitForIdle()
            }
            generateSequence { shadowOf(context).nextStartedActivity }.toList().reversed().forEach {
                println("== started activity: $it ${it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }} ==")
            }
            alarms.scheduledAlarms.forEach {
                println("== alarm set: ${it.operation?.let { op -> shadowOf(op).savedIntent.getStringExtra("slot") }} at ${java.util.Date(it.triggerAtTime)} ==")
            }
            shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
                println("== notification: ${it.extras.getString(Notification.EXTRA_TITLE)} / ${it.extras.getString(Notification.EXTRA_TEXT)} ==")
            }
            println("== texts on screen ==")
            compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }
                    ?: node.config.getOrNull(SemanticsProperties.ContentDescription)
                texts?.forEach { println(it) }
            }
            scenario.onActivity { activity ->
                val decor = activity.window.decorView
                val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Every window on screen: the activity's, then any sheet or dialog above it.
                val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
                @Suppress("UNCHECKED_CAST")
                val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
                views.filter { it.isShown }.forEach { it.draw(canvas) }
                val file = File("target/screen.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: ${file.absolutePath} ==")
            }
        }
    }
}
