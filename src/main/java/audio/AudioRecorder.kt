/*
 * Keeps a MediaRecorder from startRecording until stopRecording, and names the folder where
 * recordings are saved.
 */
package audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Records the microphone into an AAC file. */
class AudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null

    /**
     * Setup must run in this order: source, format, encoder, output file, prepare, start. If any
     * step throws, the recorder is not stored, so stopRecording will not touch it.
     */
    fun startRecording(file: File) {
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setOutputFile(file.absolutePath)
        r.prepare()
        r.start()
        recorder = r
    }

    /**
     * Does nothing when no recording was started.
     */
    fun stopRecording() {
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
    }

    /**
     * The folder is under external app storage when available, otherwise internal storage, and is
     * created if missing.
     */
    companion object {
        /** Folder holding the saved recordings (listed on the Recordings tab). */
        fun recordingsDir(context: Context): File =
            File(context.getExternalFilesDir(null) ?: context.filesDir, "recordings").apply { mkdirs() }
    }
}
