/*
 * Records audio with a record button that toggles between starting and stopping, then asks for a
 * name and saves or discards the recording. The recorder, output file and isRecording flag are
 * shared state. isRecording decides whether the button, back and destroy stop a recording, and
 * stopRecording ignores calls when it is false. The permission launcher runs toggleRecording once
 * the needed permissions are granted. Contract passes a voice id in and reads a VoiceItem from the
 * "data" extra on RESULT_OK.
 */
package com.tools.fakecall.core.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import audio.AudioRecorder
import actions.RecordingClickListener
import actions.ToggleRecordingCoroutine
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import dialogs.SetAudioNameDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import model.VoiceItem
import permission.registerPermissionRequest

class RecordingActivity : AppCompatActivity() {

    var recorder: AudioRecorder? = null
    var outputFile: File? = null
    /**
     * True only while a recording runs. Because stopRecording returns early when it is false,
     * repeated stop calls are harmless.
     */
    var isRecording = false
    /**
     * Stays -1 when the caller supplies no "voice_id" extra.
     */
    var voiceId = -1L
    /**
     * On API 33 (TIRAMISU) and later, audio access needs READ_MEDIA_AUDIO. Earlier versions ask
     * for WRITE_EXTERNAL_STORAGE instead. Both sets include RECORD_AUDIO.
     */
    val permissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO,
            )
        } else {
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
    /**
     * Created as a field initializer, so registration happens during construction. The first
     * callback toggles recording and the second does nothing.
     */
    val permissionLauncher =
        registerPermissionRequest(
            this,
            { toggleRecording() },
            {},
            *permissions,
        )

    /**
     * Back while recording stops the recording and offers the save dialog, staying on the screen
     * so the recording can be saved.
     */
    override fun onBackPressed() {
        if (isRecording) {
            stopRecording(true)
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_audio)
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(RecordingClickListener(this, 0))
        // A missing intent or a missing extra both give -1.
        voiceId = intent?.getLongExtra("voice_id", -1) ?: -1L
        findViewById<FloatingActionButton>(R.id.btnRecord)?.setOnClickListener(RecordingClickListener(this, 1))
    }

    /**
     * Stops without the save dialog, since the activity is going away and cannot host it.
     */
    override fun onDestroy() {
        if (isRecording) {
            stopRecording(false)
        }
        permissionLauncher.unregister()
        super.onDestroy()
    }

    /**
     * When idle, this launches ToggleRecordingCoroutine. When recording, it stops and offers the
     * save dialog.
     */
    fun toggleRecording() {
        if (isRecording.not()) {
            // Starting is launched on Dispatchers.IO. Stopping runs directly on the calling thread.
            lifecycleScope.launch(Dispatchers.IO, block = ToggleRecordingCoroutine(this@RecordingActivity))
        } else {
            stopRecording(true)
        }
    }

    fun showSaveNameDialog() {
        val fragment =
            SetAudioNameDialogFragment().apply {
                // Strips a trailing ".mp3" so only the base name is edited: "voice_01.mp3" becomes
                // "voice_01". Other names stay as they are, and no file gives an empty name.
                initialName = outputFile?.name?.let { if (it.endsWith(".mp3")) it.substring(0, it.length - ".mp3".length) else it } ?: ""
                // lifecycleScope runs on the main dispatcher, so saving and discarding start on
                // the UI thread and are cancelled if the activity is destroyed.
                onSave = { name ->
                    this@RecordingActivity.lifecycleScope.launch(block = SaveRecordingCoroutine(this@RecordingActivity, name))
                }

                onDiscard = {
                    this@RecordingActivity.lifecycleScope.launch(block = DiscardRecordingCoroutine(this@RecordingActivity))
                }
            }
        fragment.show(supportFragmentManager, "SetAudioNameDialogFragment")
    }

    /**
     * This stops the recorder and asks the media scanner to index the file so other media apps can
     * see it. It then restores the record icon, stops the chronometer and resets its base to now
     * so it reads zero again. After that it clears the flag, hides the animated background and, if
     * asked, shows the name dialog. Any exception is printed and swallowed. A failure before the
     * flag is cleared leaves isRecording true, so a later stop runs the sequence again.
     */
    fun stopRecording(showSaveDialog: Boolean) {
        if (!isRecording) return

        try {
            recorder?.stopRecording()
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(
                        outputFile,
                    ),
                ),
            )
            findViewById<FloatingActionButton>(R.id.btnRecord)!!.setImageResource(R.drawable.ic_fiber_manual_record_red_24dp)

            findViewById<Chronometer>(R.id.tvTime)?.stop()
            findViewById<Chronometer>(R.id.tvTime)?.base = SystemClock.elapsedRealtime()

            isRecording = false
            findViewById<CircleImageView>(R.id.bgAnimatedVoice)?.visibility = View.INVISIBLE
            if (showSaveDialog) {
                showSaveNameDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the voice id as the "voice_id" extra. Only RESULT_OK with a "data" extra produces a
     * VoiceItem, and every other outcome gives null.
     */
    class Contract : ActivityResultContract<Long, VoiceItem?>() {
        override fun createIntent(
            context: Context,
            input: Long,
        ): Intent {
            val intent = Intent(context, RecordingActivity::class.java)
            intent.putExtra("voice_id", input)
            return intent
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): VoiceItem? =
            when (resultCode) {
                Activity.RESULT_OK -> intent?.getParcelableExtra<VoiceItem>("data")
                else -> null
            }
    }
}
