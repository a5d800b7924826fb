/*
 * Shows a five-slide intro pager and then finishes onboarding, asking for notification permission
 * first where the platform needs it. Each slide pairs an image from Pack.current with fixed text,
 * and the background colour and page dots animate as the pager's current page changes. Skip and
 * Get Started both go through finish, which marks the launch and either launches the permission
 * request or goes straight to finishWith. finishWith is the single exit point: it calls
 * Reminders.apply only when permission was granted or not needed, and it always calls onDone.
 */
package com.evnonex.girlhood.app

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    val context = LocalContext.current

    // Remembered so the list and its Slide objects are built once per composition and not on every
    // recomposition; the pager's page count and the dot row both take their size from it.
    val slides = remember {
        listOf(
            Slide(
                title = "Three Little Moments",
                description = "Morning, afternoon and evening, one of the AJC girls turns up with something to say.",
                background = Color(0xFFD6EEFA),
            ),
            Slide(
                title = "Pull to Find Out Who",
                description = "Every pull is a surprise: a girl, her artwork and a message in her own voice.",
                background = Color(0xFFFFE4EF),
            ),
            Slide(
                title = "How’s Your Day Going?",
                description = "In the afternoon, tell us how it’s going and she’ll meet you where you are.",
                background = Color(0xFFFFF5D6),
            ),
            Slide(
                title = "Your Journal",
                description = "Every moment is saved by day. Look back, and favourite the ones that landed.",
                background = Color(0xFFD6F5E6),
            ),
            Slide(
                title = "No Pressure",
                description = "Miss a moment? Nothing’s lost. Set the times that suit you. Ready?",
                background = Color(0xFFEDE0FA),
            ),
        )
    }

    // Builds one image per character, taken from the first look whose characterId matches.
    // Characters with no look are dropped, so this list can be shorter than the character list,
    // and list positions need not line up with character positions.
    val pagerImages = remember {
        val pack = Pack.current
        pack.characters.mapNotNull { character ->
            pack.looks.firstOrNull { look ->
                look.characterId == character.id
            }?.image
        }
    }

    // The page count is a lambda reading slides.size, so the pager always has exactly one page per
    // slide.
    val pagerState = rememberPagerState(pageCount = { slides.size })
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition from currentPage, so the button label, the Skip link and
    // the click branch all follow the page the pager currently reports.
    val isLast = pagerState.currentPage == slides.lastIndex

    val accent = Color(0xFF0A7EA4)
    val slideText = Color(0xFF1A1A1A)
    val slideBody = Color(0xFF545454)
    val inactiveDot = Color(0xFFCCCCCC)

    // Created unconditionally during composition so it exists before finish can launch it. Its
    // callback receives the user's answer and passes it to finishWith, so onDone runs only after
    // the dialog returns.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        finishWith(context, onDone, granted)
    }

    // Swallow back presses while onboarding is shown
    BackHandler {}

    // Animates toward the current slide's colour rather than switching instantly, and it retargets
    // each time currentPage changes.
    val bg by animateColorAsState(
        targetValue = slides[pagerState.currentPage].background,
        label = "bg",
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            val s = slides[page]
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp),
            ) {
                // Sizes the image box at a fixed 810:900 width-to-height ratio, limited to 55% of
                // the page height and 80% of the page width. For example, with maxHeight 600dp and
                // maxWidth 360dp, the height limit is 330dp, which gives a width of 297dp. The
                // width limit of 288dp is smaller, so it wins, and the height becomes 288 × 900 /
                // 810 = 320dp.
                val availableHeight = maxHeight * 0.55f
                val availableWidth = maxWidth * 0.8f

                val width = availableHeight * 810f / 900f

                val finalWidth = minOf(availableWidth, width)
                val finalHeight = finalWidth * 900f / 810f

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Uses the image at the page index and falls back to the first image when
                    // there are fewer images than slides. If the pack yields no images at all, the
                    // box keeps its size but stays empty, so the text below it does not move.
                    val image =
                        pagerImages.getOrNull(page) ?: pagerImages.firstOrNull()

                    Box(
                        modifier = Modifier
                            .width(finalWidth)
                            .height(finalHeight),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        if (image != null) {
                            PackImage(path = image, modifier = Modifier.fillMaxSize())
                        }
                    }

                    Column(
                        modifier = Modifier.padding(top = 32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            text = s.title,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold,
                            color = slideText,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = s.description,
                            fontSize = 16.sp,
                            color = slideBody,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.widthIn(max = 300.dp),
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // The dot count is fixed by slides, so each animateDpAsState call keeps a stable
            // position across recompositions. The active dot grows to 24dp wide and takes the
            // accent colour.
            for (i in slides.indices) {
                val active = i == pagerState.currentPage
                val dotWidth by animateDpAsState(
                    targetValue = if (active) 24.dp else 8.dp,
                    label = "dot",
                )

                Box(
                    modifier = Modifier
                        .width(dotWidth)
                        .height(8.dp)
                        .clip(CircleShape)
                        .background(if (active) accent else inactiveDot),
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Hidden on the last page because Get Started already ends onboarding there.
            if (!isLast) {
                Text(
                    text = "Skip",
                    fontSize = 16.sp,
                    color = Theme.muted,
                    modifier = Modifier
                        .clickable { finish(context, launcher, onDone) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                )
            }

            Text(
                text = if (isLast) "Get Started" else "Next",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(accent)
                    .clickable {
                        if (isLast) {
                            finish(context, launcher, onDone)
                        } else {
                            // The scroll runs in a coroutine because animateScrollToPage suspends.
                            // The target is currentPage + 1, which stays in range because this
                            // branch runs only when the current page is not the last.
                            scope.launch {
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        }
                    }
                    .padding(vertical = 16.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Called from two places: the permission callback with the user's answer, or finish with true when
 * no request is needed. A denied request still finishes onboarding, only without calling
 * Reminders.apply.
 */
private fun finishWith(context: Context, onDone: () -> Unit, granted: Boolean) {
    if (granted) Reminders.apply(context, ReminderSettings.allOn)
    onDone()
}

/**
 * Calls LaunchState.markLaunched before any permission prompt, so the launch is recorded even if
 * the activity goes away while the dialog is open.
 */
private fun finish(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    onDone: () -> Unit
) {
    LaunchState.markLaunched(context)

    // The POST_NOTIFICATIONS runtime permission exists only from API 33 (TIRAMISU). On older
    // versions, or when permission is already held, the request is skipped and the code treats the
    // result as granted.
    if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        !Reminders.hasPermission(context)
    ) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        finishWith(context, onDone, true)
    }
}

/**
 * Plain immutable holder for one page's text and background colour. It is used only inside this
 * file.
 */
private class Slide(
    val title: String,
    val description: String,
    val background: Color,
)
