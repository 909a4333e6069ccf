/*
 * Background job, run through the android-job JobManager, that shows a scheduled fake call.
 * AddReceiver registers a creator that returns this job only for TAG. onRunJob reads the call id
 * from the job extras and loads the call from Room. It then resolves the call's device theme,
 * starts that theme's activity with the call info, and logs how late the call appeared. The job
 * reports success whether or not a call was shown.
 */
package com.tools.fakecall.core.job

import analytics.Analytics
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import com.tools.fakecall.core.database.FakeCallDatabase
import common.DeviceThemes
import logging.Logger
import java.util.concurrent.TimeUnit

class FakeCallJob : Job() {

    class AddReceiver : JobCreator.AddJobCreatorReceiver() {
        override fun addJobCreator(context: Context, manager: JobManager) {
            // Returning null for any other tag lets other registered creators handle it.
            manager.addJobCreator { tag -> if (tag == TAG) FakeCallJob() else null }
        }
    }

    companion object {
        const val TAG = "fake_call_job"
    }

    override fun onRunJob(params: Params): Result {

        // persisted extras are loaded from their stored XML when not cached yet
        val extras = params.extras

        // -1 is the sentinel for a missing id; in that case nothing is shown.
        val callId = extras.getLong("fake_call_id", -1L)
        if (callId != -1L) {
            callWithTheme(context, callId)
        }

        return Job.Result.SUCCESS
    }

    private fun callWithTheme(context: Context, callId: Long) {
        val fakeCallDao = FakeCallDatabase.getDatabase(context).fakeCallDao()
        val fakeCall = fakeCallDao.findById(callId)
        Logger.info("callWithTheme: $fakeCall")
        if (fakeCall != null) {
            // A theme stored with the call wins; otherwise it is looked up by themeKey. If neither
            // resolves, no call is shown.
            val deviceTheme =
                fakeCall.theme ?: DeviceThemes.findByKey(fakeCall.callInfo.themeKey)
            if (deviceTheme != null) {
                val intent = Intent(context, deviceTheme.activityClass)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("fake_call_info", fakeCall.callInfo)
                intent.putExtra("device_theme_key", deviceTheme)
                context.startActivity(intent)

                val now = System.currentTimeMillis()
                val callInfo = fakeCall.callInfo
                // Lateness is measured from the intended ring time. For example, scheduledAt
                // 1,000,000, delayMillis 5,000 and now 1,007,500 give 2,500 ms, which toSeconds
                // truncates to "2".
                val delayTime = now - (callInfo.scheduledAt + callInfo.delayMillis)

                Analytics.logEvent(
                    event = "show_fake_call_from_job",
                    params = bundleOf(
                        "device_theme" to callInfo.themeKey,
                        "delayedTime" to TimeUnit.MILLISECONDS.toSeconds(delayTime).toString()
                    )
                )
            }
        }
    }
}
