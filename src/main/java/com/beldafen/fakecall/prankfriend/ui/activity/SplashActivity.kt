/*
 * SplashActivity shows the splash layout, sets the remote config minimum fetch interval, then
 * fetches and activates values. It hands completion to RemoteConfigListener with this activity.
 * SplashConfig holds the popup values that MainActivity copies.
 */
package com.beldafen.fakecall.prankfriend.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import callbacks.RemoteConfigListener

import com.beldafen.fakecall.prankfriend.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class SplashActivity : AppCompatActivity() {

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val remoteConfig = Firebase.remoteConfig
        val configSetting = remoteConfigSettings {
            // Values fetched less than an hour ago (3600 seconds) are served from cache instead of
            // fetched again.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSetting)
        remoteConfig.fetchAndActivate().addOnCompleteListener(
            RemoteConfigListener(remoteConfig, this)
        )
    }

    /**
     * Holds the popup URL, title and link read by MainActivity. Empty defaults mean no popup.
     */
    object SplashConfig {
        @JvmField
        var popupImageUrl: String = ""

        @JvmField
        var popupTitle: String = ""

        @JvmField
        var link: String = ""
    }
}
