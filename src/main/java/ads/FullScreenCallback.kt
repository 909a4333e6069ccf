/*
 * Follows one interstitial's display through the shared InterstitialAdManager state. On show it
 * records the current epoch milliseconds under "last_time_show_full_screen_ad". On dismissal or a
 * failure to show, it drops the ad, sets loadState back to -1 and tells the listener the ad is
 * closed.
 */
package ads

import androidx.core.content.edit

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(private val listener: InterstitialAdManager.OnAdClosedListener) :
    FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        InterstitialAdManager.prefs.edit {
            putLong("last_time_show_full_screen_ad", System.currentTimeMillis())
        }
    }

    override fun onAdDismissedFullScreenContent() {
        release()
        listener.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        release()
        listener.onAdClosed()
    }

    private fun release() {
        InterstitialAdManager.interstitialAd = null
        InterstitialAdManager.loadState = -1
    }
}
