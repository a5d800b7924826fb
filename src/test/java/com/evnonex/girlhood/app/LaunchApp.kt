/*
 * The README's start command, not a test (surefire's default run leaves it out): launches
 * MainActivity under Robolectric as a launcher or a link would, with -Duri=<data URI> and
 * -Dextras=<name,name> (boolean launch extras), -Dclick=<text,text> (texts to tap in turn, e.g.
 * "Open my moment"), prints the texts on screen and writes target/screen.png.
 */
package com.evnonex.girlhood.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule val compose = createEmptyComposeRule()

    private fun list(name: String) = System.getProperty(name).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    @Test fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("uri")?.takeIf { it.isNotBlank() }?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        list("extras").forEach { intent.putExtra(it, true) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            for (text in list("click")) {
                compose.onAllNodes(hasText(text, substring = true)).onFirst().performClick()
                compose.mainClock.advanceTimeBy(3_000)
                compose.waitForIdle()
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
                // Every window on screen (the activity's, then any sheet or dialog above it).
                @Suppress("UNCHECKED_CAST")
                val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
                val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
                views.filter { it.isShown }.forEach { it.draw(canvas) }
                val file = File("target/screen.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== screenshot: ${file.absolutePath} ==")
            }
        }
    }
}
