/*
 * Receives the result of one interstitial load started at loadStartedAt (epoch ms) and logs the
 * load time or the failure message. Both outcomes clear adRequest. Success stores the ad and sets
 * loadState to 1, and failure clears the ad and sets loadState to -1.
 */
package ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import logging.Logger

class InterstitialLoadCallback(private val loadStartedAt: Long) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Logger.debug("interstitial loaded in " + (System.currentTimeMillis() - loadStartedAt) + " ms")
        InterstitialAdManager.interstitialAd = interstitialAd
        InterstitialAdManager.adRequest = null
        InterstitialAdManager.loadState = 1
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Logger.debug("interstitial failed to load: " + loadAdError.message)
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.adRequest = null
        InterstitialAdManager.loadState = -1
    }
}
