/*
 * Takes the activity's output file and clears the field so later steps see none, then deletes the
 * file on the IO dispatcher. With no file, it does nothing.
 */
package com.tools.fakecall.core.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes the recording just made. */
class DiscardRecordingCoroutine(
    private val activity: RecordingActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val file = activity.outputFile ?: return
        activity.outputFile = null
        withContext(Dispatchers.IO) { file.delete() }
    }
}
