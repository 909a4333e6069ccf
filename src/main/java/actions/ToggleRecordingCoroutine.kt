/*
 * Starts a recording into a new file named with the current epoch milliseconds in the recordings
 * folder. It then hands the recorder and file to the activity on the main thread. There it turns
 * on the recording UI: the stop icon, a chronometer counting from now and the animated voice
 * background.
 */
package actions

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import audio.AudioRecorder
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tools.fakecall.core.ui.activity.RecordingActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Starts a new recording and switches the screen to its recording state. */
class ToggleRecordingCoroutine(
    private val activity: RecordingActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val file = File(AudioRecorder.recordingsDir(activity), "recording_${System.currentTimeMillis()}.mp3")
        val recorder = AudioRecorder(activity)
        // If the recorder cannot start, the file is deleted and the activity's fields and views
        // are left as they were.
        try {
            recorder.startRecording(file)
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            return
        }
        // The activity's fields and views are only touched on the main thread, because invoke may
        // be running on another dispatcher.
        withContext(Dispatchers.Main) {
            activity.recorder = recorder
            activity.outputFile = file
            activity.isRecording = true
            activity.findViewById<FloatingActionButton>(R.id.btnRecord)?.setImageResource(R.drawable.ic_stop_recording)
            activity.findViewById<Chronometer>(R.id.tvTime)?.apply {
                base = SystemClock.elapsedRealtime()
                start()
            }
            activity.findViewById<CircleImageView>(R.id.bgAnimatedVoice)?.visibility = View.VISIBLE
        }
    }
}
