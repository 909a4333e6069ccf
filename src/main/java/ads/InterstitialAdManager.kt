/*
 * Holds the process-wide interstitial state that the load and full-screen callbacks read and
 * write. It also opens the multi-process store where the ad show time is kept.
 */
package ads

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.tencent.mmkv.MMKV

object InterstitialAdManager {

    var interstitialAd: InterstitialAd? = null
    var adRequest: AdRequest? = null

    // < 0 idle, 1 an ad is loaded.
    var loadState: Int = -1

    val prefs: MMKV
        get() = MMKV.mmkvWithID("ad-manager-shared-pref", MMKV.MULTI_PROCESS_MODE)!!

    interface OnAdClosedListener {
        fun onAdClosed()
    }
}
