/*
 * Runs the shared lifecycle of the fake incoming call screens that extend it. After creation it
 * starts the ringtone and vibration and arms a ring timeout. answerCall swaps ringing for the
 * caller's voice. endCall releases audio, vibration and the proximity lock, runs the end hook, and
 * closes after a delay. Settings come from the multi-process "fake-call-core" store, and the call
 * details and theme come from the launching intent. All timers run on one main-thread handler,
 * which onDestroy clears.
 */
package ca

// Public members the call screens (the Huawei ones too) call:
//   callData, isPreviewMode, loadDeviceTheme()
//   answerCall()  answers: ringing stops, the call's voice plays, isCallAnswered becomes true
//   endCall()     rejects or hangs up: sound stops, isCallEnded becomes true, onCallEnded() runs,
//                 then the screen closes after delayDurationMillis ms
//   finishAfterDelay()                       close after delayDurationMillis ms (home screen when "go_back_home_enabled")
//   vibrateDeviceOnTerminateCall()           short vibration at the end of the call

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.beldafen.fakecall.prankfriend.R
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.exception.PlayRingtoneException
import common.DeviceThemes
import fragment.BaseCallFragment
import logging.Logger
import model.CallInfo
import model.DeviceTheme

@Suppress("DEPRECATION")
abstract class BaseIncomingCallActivity : AppCompatActivity() {

    /**
     * Read lazily, once, from the intent. A missing extra gives a default CallInfo instead of
     * null.
     */
    val callData: CallInfo by lazy { intent.getParcelableExtra<CallInfo>("fake_call_info") ?: CallInfo() }
    val isPreviewMode: Boolean by lazy { intent.getBooleanExtra("is_preview_mode", false) }

    /** Per-screen delay in ms between the end of the call and the screen closing. */
    var delayDurationMillis = 1500L

    /**
     * Both flags only ever go from false to true. That lets answerCall and endCall ignore repeats
     * or late calls, such as an answer tap after the timeout has already ended the call.
     */
    var isCallAnswered = false
        private set
    var isCallEnded = false
        private set

    private val settings by lazy { MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ends an unanswered call when ring time runs out. answerCall and releaseAll cancel it.
     */
    private val ringTimeout = Runnable { endCall() }
    private var ringtonePlayer: MediaPlayer? = null
    private var voicePlayer: MediaPlayer? = null
    private var proximityLock: PowerManager.WakeLock? = null
    private var closing = false

    /**
     * Theme lookup order: first the theme passed in the intent (the preview click sends one), then
     * the theme named by the call's themeKey, then the default.
     */
    fun loadDeviceTheme(): DeviceTheme = intent.getParcelableExtra<DeviceTheme>("device_theme_key")
        ?: DeviceThemes.findByKey(callData.themeKey) ?: DeviceThemes.getDefault()

    open fun shouldApplyTheme(): Boolean = true

    open fun onCallShown() {}

    open fun onCallEnded() {
        (supportFragmentManager.findFragmentById(R.id.incomingCallFragmentContainer) as? BaseCallFragment)?.onFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 27 the screen shows over the lock screen and turns the display on, so the call
        // can appear on a locked, sleeping phone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        startRinging()
        // Ring time is stored in seconds. With the default of 30, the call ends unanswered after
        // 30000 ms.
        handler.postDelayed(ringTimeout, settings.getInt("phone_call_ring_time", 30) * 1000L)
        onCallShown()
    }

    fun answerCall() {
        if (isCallAnswered || isCallEnded) return
        isCallAnswered = true
        handler.removeCallbacks(ringTimeout)
        stopRinging()
        // With proximity enabled, the screen turns off near the ear. The lock is capped at one
        // hour (3600000 ms) and released in releaseAll.
        if (settings.getBoolean("proximity_enabled", false)) {
            proximityLock = getSystemService(PowerManager::class.java)
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fakecall:proximity")
                .apply { acquire(60 * 60 * 1000L) }
        }
        if (callData.voiceUri.isNotEmpty()) {
            try {
                // Speaker mode plays the voice with media usage; otherwise it uses voice-call
                // usage, which the system routes as call audio.
                val usage = if (callData.speaker) AudioAttributes.USAGE_MEDIA else AudioAttributes.USAGE_VOICE_COMMUNICATION
                voicePlayer = startPlayer(Uri.parse(callData.voiceUri), usage, false)
            } catch (e: Exception) {
                Logger.log("Cannot play voice ${callData.voiceUri}: $e")
            }
        }
    }

    fun endCall() {
        if (isCallEnded) return
        isCallEnded = true
        releaseAll()
        onCallEnded()
        finishAfterDelay()
    }

    fun finishAfterDelay() {
        if (closing) return
        closing = true
        // With the default 1500 ms, the screen closes 1.5 s after the call ends. A subclass can
        // set delayDurationMillis earlier to change this.
        handler.postDelayed({ close() }, delayDurationMillis)
    }

    fun vibrateDeviceOnTerminateCall() {
        if (settings.getBoolean("vibrator_enabled", false)) vibrate(longArrayOf(0, 300), -1)
    }

    private fun close() {
        if (settings.getBoolean("go_back_home_enabled", false) && !isPreviewMode) {
            startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }

    private fun startRinging() {
        // Do Not Disturb silences the call: the main screen asks for policy access on its next resume.
        val notifications = getSystemService(NotificationManager::class.java)
        if (notifications.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
            && !notifications.isNotificationPolicyAccessGranted
        ) {
            settings.putBoolean("should_ask_user_about_dnd_mode", true)
        }
        // Ringing is on by default. A ringtone failure is only logged, and the call still shows
        // and vibrates if enabled.
        if (settings.getBoolean("ringtone_enabled", true)) {
            try {
                ringtonePlayer = playRingtone()
            } catch (e: PlayRingtoneException) {
                Logger.log("${e.message}: ${e.cause}")
            }
        }
        // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms. It repeats from index 0
        // until stopRinging cancels it.
        if (settings.getBoolean("vibrator_enabled", false)) vibrate(longArrayOf(0, 1000, 1000), 0)
    }

    private fun playRingtone(): MediaPlayer {
        // Source order: a non-empty saved "ringtone_uri", then the phone's actual default
        // ringtone, then the system default ringtone URI.
        val uri = settings.getString("ringtone_uri", null)?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
            ?: RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
            ?: Settings.System.DEFAULT_RINGTONE_URI
        try {
            return startPlayer(uri, AudioAttributes.USAGE_NOTIFICATION_RINGTONE, true)
        } catch (e: Exception) {
            throw PlayRingtoneException("Cannot play ringtone $uri", e)
        }
    }

    /**
     * Prepares synchronously. On any failure the player is released before the exception is
     * rethrown, so a caller never holds a half-set-up player.
     */
    private fun startPlayer(uri: Uri, usage: Int, loop: Boolean): MediaPlayer {
        val player = MediaPlayer()
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setUsage(usage).build())
            player.setDataSource(this, uri)
            player.isLooping = loop
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
            throw e
        }
        return player
    }

    private fun vibrate(pattern: LongArray, repeat: Int) {
        val vibrator = getSystemService(Vibrator::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
        } else {
            vibrator.vibrate(pattern, repeat)
        }
    }

    private fun stopRinging() {
        ringtonePlayer?.release()
        ringtonePlayer = null
        getSystemService(Vibrator::class.java)?.cancel()
    }

    private fun releaseAll() {
        handler.removeCallbacks(ringTimeout)
        stopRinging()
        voicePlayer?.release()
        voicePlayer = null
        // The lock may already have expired after its one-hour timeout, so it is only released
        // while still held.
        proximityLock?.takeIf { it.isHeld }?.release()
        proximityLock = null
    }

    override fun onDestroy() {
        releaseAll()
        // Also drops a pending delayed close, so close does not run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
