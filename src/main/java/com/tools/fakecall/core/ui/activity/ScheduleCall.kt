package com.tools.fakecall.core.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.database.FakeCallDatabase
import com.tools.fakecall.core.job.FakeCallJob
import dao.FakeCallDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.CallInfo

/** Stores the activity's call, schedules its FakeCallJob and counts it; run off the main thread. */
fun scheduleCallTask(activity: ChooseTimeActivity): Runnable {
    val context = activity.applicationContext
    val call = activity.callInfo
    return Runnable {
        val dao = FakeCallDatabase.getDatabase(context).fakeCallDao()
        call.id = dao.insert(call)
        scheduleFakeCallJob(dao, call)
        val mmkv = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!
        mmkv.putLong("fake_call_completed_count", mmkv.getLong("fake_call_completed_count", 0L) + 1)
    }
}

/** Loads the call named by the shortcut extra into the activity; returns its id, or -1 when none. */
fun loadCallInfo(intent: Intent?, activity: ShortcutHandlerActivity): Long {
    val id = intent?.getLongExtra("shortcut_call_info_id", -1L) ?: -1L
    if (id == -1L) return -1L
    val found = FakeCallDatabase.getDatabase(activity).fakeCallDao().findById(id) ?: return -1L
    activity.callInfo = found.callInfo
    return found.callInfo.id
}

/** Has the FakeCallJob show the loaded call after its delay, then closes the handler. */
suspend fun showCall(activity: ShortcutHandlerActivity) {
    val call = activity.callInfo
    withContext(Dispatchers.IO) { scheduleFakeCallJob(FakeCallDatabase.getDatabase(activity).fakeCallDao(), call) }
    activity.finish()
}

fun Activity.openOverlayPermissionSettings() {
    startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
}

fun Activity.openNotificationPolicySettings() {
    startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
}

/** Cancels the call's earlier job, schedules a new one and keeps its id in the call's row. */
private fun scheduleFakeCallJob(dao: FakeCallDao, call: CallInfo) {
    if (call.jobScheduleId != 0) JobManager.instance().cancel(call.jobScheduleId)
    val extras = PersistableBundleCompat()
    extras.putLong("fake_call_id", call.id)
    call.jobScheduleId = JobRequest.Builder(FakeCallJob.TAG)
        .setExact(call.delayMillis)
        .setExtras(extras)
        .build()
        .schedule()
    dao.insert(call)
}
