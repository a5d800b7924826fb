package com.evnonex.girlhood.app

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The full-screen ad.
 *
 * Waiting for the ad to come on screen is bounded: `withTimeoutOrNull(10s)` on
 * coroutines, so a callback that never arrives does not hold the caller forever.
 * If the ad never shows, the caller simply carries on without it.
 */
object InterstitialManager {

    // Google test ad unit.
    private const val UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    /**
     * Applies to the wait for the ad to appear on screen, not to the wait for dismissal that
     * follows it.
     */
    private const val SHOW_TIMEOUT_MS = 10_000L

    /**
     * Switches the ad stack off. While set, [start] does nothing and
     * [showIfLoaded] returns false.
     */
    @Volatile
    var disabled: Boolean = false

    /**
     * Holds the application context stored by start; while it is null, preload returns at once.
     */
    private var app: Context? = null
    private var ad: InterstitialAd? = null
    /**
     * True while a load request is outstanding; together with ad, it keeps preload to one request
     * at a time.
     */
    private var loading = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Sets the delay before the next load retry. It doubles on each failure up to 60 s (5, 10, 20,
     * 40, 60, 60 s) and resets to 5 s after a successful load.
     */
    private var retryDelayMs = 5_000L

    fun start(context: Context) {
        if (disabled) return
        // Once the context is stored, later calls do nothing, so initialization and the first
        // preload happen only once.
        if (app != null) return
        app = context.applicationContext
        scope.launch {
            // Initialize off the main thread; a failure is only recorded.
            withContext(Dispatchers.IO) {
                try { MobileAds.initialize(context.applicationContext) {} }
                catch (t: Throwable) { Crash.record("ads: initialize failed", t) }
            }
            // Runs on the main dispatcher after initialization has finished or failed, so the
            // first load is requested only after that.
            preload()
        }
    }

    fun preload() {
        val c = app ?: return
        // Returns when an ad is already held or a load is in flight, so calls from retries and
        // from showIfLoaded do not stack requests.
        if (ad != null || loading) return
        loading = true
        InterstitialAd.load(c, UNIT_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(loaded: InterstitialAd) {
                    loading = false; ad = loaded; retryDelayMs = 5_000
                    Crash.log("ads: interstitial loaded")
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    loading = false
                    Crash.log("ads: load failed ${error.code} ${error.message}")
                    // Takes the current delay before doubling it, so the first failure waits 5 s
                    // and sets the next wait to 10 s.
                    val wait = retryDelayMs
                    retryDelayMs = minOf(60_000L, retryDelayMs * 2)
                    scope.launch { delay(wait); preload() }   // retry with backoff
                }
            })
    }

    /**
     * Shows the loaded ad, if any, and waits until it is dismissed.
     * Returns true only if it was shown and then dismissed.
     */
    suspend fun showIfLoaded(activity: Activity): Boolean {
        if (disabled) return false
        // If nothing is loaded, starts a load for a later call and returns false right away
        // instead of waiting.
        val a = ad ?: run { preload(); return false }
        // Cleared before showing because an interstitial is shown once; the reference is dropped
        // even if showing fails.
        ad = null

        val shown = CompletableDeferred<Boolean>()
        val dismissed = CompletableDeferred<Unit>()

        a.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Crash.log("ads: interstitial shown")
                // complete ignores later calls, so a repeated or late callback keeps the first
                // result.
                shown.complete(true)
            }
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Crash.log("ads: show failed ${error.code} ${error.message}")
                // Completes both deferreds so that neither await below is left waiting after a
                // failed show.
                shown.complete(false); dismissed.complete(Unit)
            }
            override fun onAdDismissedFullScreenContent() {
                Crash.log("ads: interstitial dismissed")
                // Also completes shown, in case dismissal is reported without an earlier shown
                // callback.
                shown.complete(true); dismissed.complete(Unit)
            }
        }

        Crash.log("ads: show requested")
        var showed = false
        try {
            a.show(activity)
            val gotScreen = withTimeoutOrNull(SHOW_TIMEOUT_MS) { shown.await() }
            // A timeout (null) and a failed show (false) both end up here, and showed stays false.
            if (gotScreen != true) {
                Crash.log("ads: not on screen after ${SHOW_TIMEOUT_MS}ms — carrying on without it")
            } else {
                dismissed.await()
                showed = true
            }
        } catch (t: CancellationException) {
            // A cancelled caller still gets the next load scheduled, then stops with the
            // cancellation.
            scope.launch { delay(1_500); preload() }
            throw t
        } catch (t: Throwable) {
            // Anything else thrown by show or by the waits is recorded, and the method returns
            // false instead of rethrowing.
            Crash.record("ads: show threw", t)
        }

        // Have one ready for next time.
        scope.launch { delay(1_500); preload() }
        // Returns true only on the shown-then-dismissed path; a new load is scheduled 1.5 s later
        // in every case.
        return showed
    }
}
