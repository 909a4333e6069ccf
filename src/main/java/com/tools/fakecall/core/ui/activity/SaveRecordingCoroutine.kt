/*
 * Runs as a suspend block: it renames the activity's output file on the IO dispatcher and stores
 * the kept file back. It then finishes the activity with a VoiceItem under the data extra.
 */
package com.tools.fakecall.core.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.VoiceItem

/** Renames the recording to the chosen name and returns it as the picked voice. */
class SaveRecordingCoroutine(
    private val activity: RecordingActivity,
    private val name: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val file = activity.outputFile ?: return
        val saved = withContext(Dispatchers.IO) {
            val target = File(file.parentFile, "$name.mp3")
            // The name hello gives hello.mp3 in the same folder. A blank name or a failed rename
            // keeps the old file and its name.
            if (name.isNotBlank() && file.renameTo(target)) target else file
        }
        activity.outputFile = saved
        val voice = VoiceItem(activity.voiceId.toInt(), saved.nameWithoutExtension, Uri.fromFile(saved))
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", voice))
        activity.finish()
    }
}
