/*
 * Stand-in for the Mobile Ads SDK's interstitial (play-services-ads), which no registry here
 * serves. load hands back an ad on the main thread (at once when called there); show reports the
 * ad as shown and then dismissed, as if the user closed it straight away.
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            val deliver = Runnable { callback.onAdLoaded(InterstitialAd(adUnitId)) }
            val main = Looper.getMainLooper()
            if (Looper.myLooper() == main) deliver.run() else Handler(main).post(deliver)
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: com.google.android.gms.ads.LoadAdError) {}
}
