/*
 * Robolectric tests for the Journal tab, run with native graphics so the shared card can be
 * rendered and decoded as a real PNG. setUp stores one pull per slot. The tests then check list
 * order, the character chips, opening and closing a card, the favourite heart, and the file sent
 * by the share chooser.
 */
package com.evnonex.girlhood.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evnonex.girlhood.core.JournalEntry
import com.evnonex.girlhood.core.Slot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JournalScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private lateinit var pulls: List<JournalEntry>

    @Before fun setUp() {
        resetApp()
        LaunchState.markLaunched(context)
        // Pulls are stored in Slot order, so pulls[0] is the morning pull and the oldest one.
        pulls = Slot.entries.map { storePull(it) }
    }

    private fun row(entry: JournalEntry) = compose.onNodeWithText(headline(entry))
    private fun name(entry: JournalEntry) = Pack.current.characters.first { it.id == entry.characterId }.name

    private fun openJournal(test: () -> Unit) = launch().use {
        compose.onNodeWithText("Journal").performClick()
        test()
    }

    @Test fun listsEveryPullNewestFirst() = openJournal {
        val tops = pulls.map { row(it).getBoundsInRoot().top.value }
        // Top edges sorted in descending order mean each later pull sits higher on screen, that
        // is, newest first.
        assertEquals(tops.sortedDescending(), tops)
    }

    @Test fun characterChipNarrowsAndAllRestores() = openJournal {
        compose.onNodeWithText(name(pulls[0])).performClick()
        row(pulls[0]).assertExists()
        row(pulls[1]).assertDoesNotExist()
        compose.onNodeWithText("All").performClick()
        row(pulls[1]).assertExists()
    }

    @Test fun tappingARowOpensItsCard() = openJournal {
        row(pulls[1]).performClick()
        compose.onNodeWithContentDescription("${name(pulls[1])} artwork").assertExists()
        compose.onNodeWithText("Close").performClick()
        row(pulls[2]).assertExists()
    }

    @Test fun heartFlipsTheStoredFavourite() = openJournal {
        // With newest first, the third heart belongs to the morning row, which is the one the
        // store check reads.
        compose.onAllNodes(androidx.compose.ui.test.hasText("🤍"))[2].performClick()
        compose.onNodeWithText("❤️").assertExists()
        assertTrue(JournalStore.get(context).entry(pulls[0].date, Slot.morning)!!.favourite)
    }

    /**
     * Sharing wraps an ACTION_SEND of image/png in a chooser. The URI comes from the share
     * authority and decodes to a 1080 × 1350 image.
     */
    @Test fun shareSendsARenderedPngThroughTheFileProvider() = openJournal {
        row(pulls[0]).performClick()
        compose.onNodeWithContentDescription("Share this moment").performClick()
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.evnonex.girlhood.share", "${uri.scheme}://${uri.authority}")
        val png = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(1080 to 1350, png.width to png.height)
    }
}
