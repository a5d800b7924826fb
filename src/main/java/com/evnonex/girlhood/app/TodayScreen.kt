/*
 * The Today tab, drawn from TodayViewModel's phase. It loads when it first shows and follows the
 * clock through refreshIfChanged on resume and about once a minute; closing the settings sheet
 * loads Waiting and Ready again. Ready pulls through start (the
 * afternoon asks for a mood first), Shown reveals the pull with its burst over the result card,
 * Waiting counts today's moments and names the next one, and Error offers a reload. Right after
 * each new pull, shouldShowInterstitial decides on an interstitial, which AdTally counts once it
 * was shown.
 */
package com.evnonex.girlhood.app

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evnonex.girlhood.app.TodayViewModel.Phase
import com.evnonex.girlhood.core.ResolvedPull
import com.evnonex.girlhood.core.Slot
import com.evnonex.girlhood.core.formatSlotTime
import com.evnonex.girlhood.core.generateParticles
import com.evnonex.girlhood.core.resolveBurst
import com.evnonex.girlhood.core.shouldShowInterstitial
import com.evnonex.girlhood.core.slotLabel
import com.evnonex.girlhood.core.toHHMM
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws the Today tab from the view model's phase. After each pull it may show an interstitial.
 */
@Composable
fun TodayScreen() {
    val vm: TodayViewModel = viewModel()
    // Each new phase value recomposes the screen.
    val phase by vm.phase.collectAsState()
    val context = LocalContext.current
    // This can be null, in which case afterPull shows no ad.
    val activity = LocalActivity.current
    val app = LocalAppState.current
    val config = Pack.config
    val scope = rememberCoroutineScope()
    var showSettings by remember { mutableStateOf(false) }
    // It is remembered against vm, so the first-load effect below runs once per view model. The
    // same object is also the Try again action.
    val load = remember(vm) { TodayScreenLoad(vm) }

    LaunchedEffect(load) { load() }
    // Checks again each time the screen resumes. Nothing has to be undone on pause, so the pause
    // block is empty.
    LifecycleResumeEffect(vm) {
        vm.refreshIfChanged()
        onPauseOrDispose { }
    }
    // The first check comes a minute after entry, because the resume effect already covers entry
    // itself. The loop is cancelled when the screen leaves composition or vm changes.
    LaunchedEffect(vm) {
        while (true) {
            delay(60_000)
            vm.refreshIfChanged()
        }
    }

    // start and choose pull synchronously, so a Shown phase right after them is a new pull.
    fun afterPull() {
        // This reads phase.value directly, because the collected phase has not recomposed yet. In
        // the afternoon, start leaves MoodStep, so no ad is considered until choose produces
        // Shown.
        val shown = vm.phase.value as? Phase.Shown ?: return
        val slot = shown.result.entry.slot
        // Today's count is read at pull time, so an ad shown earlier today counts toward this
        // decision.
        if (!shouldShowInterstitial(slot, config, AdTally.shownToday(context)) { Random.nextDouble() }) return
        val host = activity ?: return
        // The tally only grows when showIfLoaded reports that an ad was shown. A yes with nothing
        // loaded leaves the daily count unchanged.
        scope.launch { if (InterstitialManager.showIfLoaded(host)) AdTally.markShown(context) }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val cardWidth = minOf(maxWidth - 40.dp, 360.dp)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Today", color = Theme.text, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.weight(1f))
                // Reading showDebug recomposes this row when the panel opens or closes.
                if (app.showDebug || app.debugMode) {
                    TextButton(onClick = { app.showDebug = true }) { Text("Debug") }
                }
                IconButton(onClick = { showSettings = true }) {
                    Icon(Icons.Filled.Settings, contentDescription = "Settings", tint = Theme.muted)
                }
            }
            // Each phase maps to one block here, and a new phase swaps the whole block.
            when (val p = phase) {
                // Loading and Pulling share the same placeholder.
                Phase.Loading, is Phase.Pulling -> Text("…", color = Theme.muted, fontSize = 24.sp)
                is Phase.Ready -> ReadyView(p) { vm.start(); afterPull() }
                is Phase.MoodStep -> MoodPicker(
                    config,
                    onChoose = { mood -> vm.choose(mood); afterPull() },
                    onCancel = TodayScreenCancelMood(vm),
                )
                is Phase.Shown -> {
                    // matchParentSize sizes the burst layer to the card, so the particles never
                    // enlarge the Box.
                    Box(contentAlignment = Alignment.Center) {
                        ResultCard(p.result, cardWidth)
                        RevealBurst(p.result, Modifier.matchParentSize())
                    }
                    PullActions(p.result, TodayScreenToggleFavourite1(vm))
                    Button(
                        onClick = TodayScreenNext(vm),
                        colors = ButtonDefaults.buttonColors(containerColor = Theme.accent, contentColor = Theme.text),
                    ) { Text(if (p.morePending) "Next moment" else "Done") }
                }
                is Phase.Waiting -> WaitingView(p, cardWidth, TodayScreenToggleFavourite2(vm))
                is Phase.Error -> {
                    Text(p.message, color = Theme.text, fontSize = 16.sp, textAlign = TextAlign.Center)
                    Button(onClick = load) { Text("Try again") }
                }
            }
        }
    }

    if (showSettings) {
        // Only Waiting and Ready are reloaded when settings close. A Shown pull, a mood choice in
        // progress and an Error stay as they are.
        SettingsSheet(
            onDismiss = {
                showSettings = false
                // The slot times may have moved: Waiting and Ready are derived from them again.
                if (vm.phase.value is Phase.Waiting || vm.phase.value is Phase.Ready) vm.load()
            },
            onReplayIntro = app::replayOnboarding,
        )
    }
}

@Composable
private fun ReadyView(p: Phase.Ready, onStart: () -> Unit) {
    // The bottle image is chosen by slot ordinal and falls back to the first image. With two
    // images, the third slot (ordinal 2) gets the first one; an empty list draws no bottle and
    // leaves only the button.
    val bottles = Pack.config.bottleImages
    Text(
        "${slotEmoji[p.slot]} ${slotLabel[p.slot]}",
        color = Theme.text, fontSize = 22.sp, fontWeight = FontWeight.Bold,
    )
    Text("Your moment is ready. Who will it be?", color = Theme.muted, fontSize = 15.sp)
    (bottles.getOrNull(p.slot.ordinal) ?: bottles.firstOrNull())?.let { bottle ->
        PackImage(
            bottle,
            Modifier.size(150.dp, 240.dp).clickable(onClick = onStart),
            contentDescription = "Moment bottle",
        )
    }
    // Tapping the button does the same as tapping the bottle.
    Button(onClick = onStart, colors = ButtonDefaults.buttonColors(containerColor = Theme.accent, contentColor = Theme.text)) {
        Text("Open my moment", fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun WaitingView(p: Phase.Waiting, cardWidth: Dp, onToggleFavourite: () -> Unit) {
    // The total is the number of Slot entries, so three slots give "2 of 3 moments today".
    val total = Slot.entries.size
    Text(
        "${p.todayCount} of $total moments today",
        color = Theme.text, fontSize = 22.sp, fontWeight = FontWeight.Bold,
    )
    val next = p.next
    // The day counts as finished when every slot is done or when no next slot is given.
    Text(
        if (p.todayCount >= total || next == null) {
            "That’s every moment for today. See you tomorrow!"
        } else {
            "Next: ${slotEmoji[next.slot]} ${slotLabel[next.slot]} at ${formatSlotTime(toHHMM(next.minutes))}"
        },
        color = Theme.muted, fontSize = 15.sp, textAlign = TextAlign.Center,
    )
    // The last pull's card and its actions appear only when a last pull exists.
    p.last?.let { last ->
        Spacer(Modifier.height(4.dp))
        Text("Your last moment", color = Theme.muted, fontSize = 13.sp)
        ResultCard(last, cardWidth)
        PullActions(last, onToggleFavourite)
    }
}

/** Share and favourite controls under a card. */
@Composable
private fun PullActions(result: ResolvedPull, onToggleFavourite: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) {
        ShareButton(result, 40.dp)
        // The heart shows the stored favourite. Toggling it goes through the callback, so the icon
        // changes only when the new phase arrives.
        Text(
            if (result.entry.favourite) "❤️" else "🤍",
            modifier = Modifier.clickable(onClick = onToggleFavourite).padding(6.dp),
            fontSize = 24.sp,
        )
    }
}

/**
 * The reveal burst: particles of the pull's stickers fly out from the card's centre and fade over
 * the burst's duration, then the layer goes away.
 */
@Composable
private fun RevealBurst(result: ResolvedPull, modifier: Modifier) {
    val entry = result.entry
    // Keyed by date and slot, so a new pull resolves its own burst. The mood goes in as well.
    val burst = remember(entry.date, entry.slot) { resolveBurst(Pack.config, entry.slot, entry.mood) }
    // The particles are random but remembered, so recompositions during the animation keep the
    // same particles.
    val particles = remember(burst) { generateParticles(burst, result.stickers.size) { Random.nextDouble() } }
    // A new date and slot creates a fresh Animatable at 0, which restarts the burst for the next
    // pull.
    val progress = remember(entry.date, entry.slot) { Animatable(0f) }
    // Keyed by the Animatable, so the animation runs once for each pull.
    LaunchedEffect(progress) {
        progress.animateTo(1f, tween(burst.durationMs, easing = LinearEasing))
    }
    // Reading progress.value here recomposes this layer on every animation frame.
    val t = progress.value
    // After the end, or with no stickers to draw, the layer is removed from composition entirely.
    if (t >= 1f || result.stickers.isEmpty()) return
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        for (p in particles) {
            // Each particle starts after its delay and runs over the time that remains. With delay
            // 0.2 at t = 0.6, local is 0.4 / 0.8 = 0.5; before its delay a particle is skipped.
            val local = ((t - p.delay) / (1 - p.delay)).toFloat().coerceIn(0f, 1f)
            if (local <= 0f) continue
            // The distance is a fraction of the box width that grows with local. For example, dist
            // 0.5 at local 0.5 on a 300dp box gives 75dp.
            val reach = maxWidth * (p.dist * local).toFloat()
            PackImage(
                result.stickers[p.sourceIndex].image,
                Modifier
                    .offset(x = reach * cos(p.angle).toFloat(), y = -reach * sin(p.angle).toFloat())
                    .size(p.size.dp)
                    .rotate(p.rot0 + p.spin * local)
                    .alpha(1f - local),
            )
        }
    }
}
