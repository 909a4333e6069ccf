/*
 * Lets the user pick a call voice from a tabbed pager and returns the chosen VoiceItem under the
 * "data" extra. The pager is filled only after the media permissions requested in onCreate are
 * granted. One MediaPlayer previews voices, and its prepare, error and completion callbacks keep
 * viewModel.isPlaying in step. Done returns the voice whose index matches viewModel.selectedIndex,
 * while a finished recording sets the result directly. VoiceSelectorContract starts this screen
 * and reads that result.
 */
package com.tools.fakecall.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.widget.ImageButton

import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.tabs.TabLayout

import model.VoiceItem

import adapter.VoiceSelectorPagerAdapter
import logging.Logger.log
import observer.ViewStateObserver
import permission.registerPermissionRequest
import viewmodel.VoiceSelectorViewModel

class VoiceSelectorActivity: AppCompatActivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    var mediaPlayer: MediaPlayer? = null

    val viewModel by viewModels<VoiceSelectorViewModel>()

    private val recordingLauncher = registerForActivityResult(RecordingActivity.Contract(), ::onRecordingCompleted)

    /**
     * Uses onPermissionGranted and finish as its callbacks. The last argument is READ_MEDIA_IMAGES
     * on Android 13 and up, and READ_EXTERNAL_STORAGE below.
     */
    private val permissionLauncher = registerPermissionRequest(this, ::onPermissionGranted, ::finish,
        if (SDK_INT >= TIRAMISU) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onCompletion(mp: MediaPlayer?) {
        log("onCompleted")
        viewModel.isPlaying.value = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_audio)

        // Navigating up reports RESULT_CANCELED, so parseResult gives null even after a recording
        // set RESULT_OK.
        findViewById<Toolbar?>(R.id.toolbar)?.setNavigationOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // btnDone starts hidden. The same view is looked up again below as an ImageButton, which
        // works because FloatingActionButton extends ImageButton.
        findViewById<FloatingActionButton?>(R.id.btnDone)?.hide()

        // From Android 13, storage access is split into per-media permissions, so all three are
        // requested there.
        if (SDK_INT >= TIRAMISU) {
            permissionLauncher.launch(arrayOf(android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES))
        }else {
            permissionLauncher.launch(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
        }


        mediaPlayer = MediaPlayer().apply {
            if (SDK_INT < VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                setAudioStreamType(AudioManager.STREAM_MUSIC)
            }else {
                setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
            }

            setOnPreparedListener(this@VoiceSelectorActivity)
            setOnErrorListener(this@VoiceSelectorActivity)
            setOnCompletionListener(this@VoiceSelectorActivity)
        }
        viewModel.selectedIndex.observe(this, ViewStateObserver(this))

        // If no voice has an index equal to selectedIndex, including a null selectedIndex, find
        // returns null and the contract hands back a null VoiceItem.
        findViewById<ImageButton?>(R.id.btnDone)?.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().apply {
                val index = viewModel.selectedIndex.value
                putExtra("data", viewModel.voices.find { it.index == index })
            })
            finish()
        }

        findViewById<ImageButton?>(R.id.btnRecord)?.setOnClickListener {
            openRecordingActivity()
        }

    }

    private fun onPermissionGranted() {
        // The pager gets its adapter only here, so until permission is granted it has no pages and
        // the tabs have no titles.
        findViewById<ViewPager2?>(R.id.viewpager)?.adapter = VoiceSelectorPagerAdapter(this)
        TabLayoutMediator(findViewById(R.id.tablayout), findViewById(R.id.viewpager), this::onTabConfigurationCallback).attach()
    }

    private fun onTabConfigurationCallback(tab: TabLayout.Tab, position: Int) {
        // Position DEFAULT_INDEX (0) is titled default_voice, and every other position, such as 1,
        // is titled recorded_voice.
        tab.text = getString(if (position == DEFAULT_INDEX) R.string.default_voice else R.string.recorded_voice)
    }

    /**
     * A null voice leaves the result and pager untouched. The result is set without finishing, so
     * it stands until Done or up navigation replaces it.
     */
    private fun onRecordingCompleted(voice: VoiceItem?) {
        voice?.let {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("data", it)
            })
            // With 3 voices this is 3 + 0 + 1 = 4. ViewPager2 clamps a target past its last page
            // to the last page.
            val i = viewModel.voices.size + DEFAULT_INDEX + 1
            findViewById<ViewPager2?>(R.id.viewpager)?.currentItem = i
        }
    }

    private fun openRecordingActivity() {
        recordingLauncher.launch(ResultOwner.getIncrementedIndex())
    }

    override fun onDestroy() {
        // Pause runs only if the player is playing, then stop, reset and release free the native
        // player. Nulling the field turns later safe calls into no-ops.
        mediaPlayer?.apply {
            if (isPlaying) pause()
            stop()
            reset()
            release()
        }
        mediaPlayer = null
        recordingLauncher.unregister()
        permissionLauncher.unregister()
        super.onDestroy()
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        log("onError: what: $what - extra: $extra")
        viewModel.isPlaying.value = false
        return true
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer?.apply {
            if(isPlaying) pause()
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        log("onPrepared")
        viewModel.isPlaying.value = true
        mp?.start()
    }

    class VoiceSelectorContract: ActivityResultContract<Unit, VoiceItem?>() {

        override fun createIntent(context: Context, input: Unit) = Intent(context, VoiceSelectorActivity::class.java)

        /**
         * Any code other than RESULT_OK, including RESULT_CANCELED, yields null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): VoiceItem? = when (resultCode) {
            Activity.RESULT_OK -> {
                intent?.getParcelableExtra<VoiceItem>("data")
            }
            else -> null
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
