/*
 * Follows calls from scheduling to display. ChooseTimeActivity and ShortcutHandlerActivity store a
 * call and queue an exact job under FakeCallJob.TAG. The job is then run by hand to start the
 * theme's call screen, and a push message goes straight to a call screen. Before each test the
 * overlay, exact-alarm and notification-policy permissions are granted and earlier jobs with that
 * tag are cancelled, so scheduledJob finds only the job made by the current test. Helpers wait for
 * the Analytics executor or for a condition before any job is read.
 */
package com.tools.fakecall.core.ui.activity

import analytics.Analytics
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beldafen.fakecall.prankfriend.R
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.JobCat
import com.google.firebase.messaging.FirebaseMessagingService
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.NotificationService
import com.tools.fakecall.core.database.FakeCallDatabase
import com.tools.fakecall.core.job.FakeCallJob
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.xiaomi.Miui10IncomingCallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.CallInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScheduleCallTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val dao get() = FakeCallDatabase.getDatabase(app).fakeCallDao()
    /**
     * "fake-call-core" is the multi-process MMKV store. The tests read and write the
     * completed-call count and the shortcut delay there.
     */
    private val core get() = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!

    @Before
    fun grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        // Jobs left by an earlier test would make the single() call in scheduledJob fail.
        JobManager.instance().cancelAllForTag(FakeCallJob.TAG)
    }

    /**
     * single throws unless exactly one job with the tag is pending.
     */
    private fun scheduledJob(): JobRequest = JobManager.instance().getAllJobRequestsForTag(FakeCallJob.TAG).single()

    /**
     * Queues a no-op on the Analytics executor and waits up to 10 seconds for it to run. Where
     * that executor runs tasks in order, work queued there before it is then done.
     */
    private fun finishBackgroundWork() {
        val latch = CountDownLatch(1)
        Analytics.getExecutor(app).execute { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
    }

    /**
     * Fails once 10 seconds have passed. Each pass drains the main looper so that posted callbacks
     * can finish the activity.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Opens the time chooser for a call with no id yet, taps the given delay and Done, and then
     * waits for the background work.
     */
    private fun chooseTime(optionId: Int): ChooseTimeActivity {
        val call = CallInfo(name = "Alice", number = "0123", themeKey = "xiaomi_miui_10")
        val intent = Intent(app, ChooseTimeActivity::class.java).putExtra("fake_call_info", call)
        val activity = Robolectric.buildActivity(ChooseTimeActivity::class.java, intent).setup().get()
        activity.findViewById<View>(optionId).performClick()
        activity.findViewById<View>(R.id.btnDone).performClick()
        finishBackgroundWork()
        return activity
    }

    @Test
    fun tappedDelayIsStoredAndTheDueJobShowsTheCall() {
        chooseTime(R.id.option10Seconds)

        val request = scheduledJob()
        assertTrue(request.isExact)
        // The 10-second option is expected as a 10_000 ms start time, and as the same delay stored
        // with the call.
        assertEquals(10_000L, request.startMs)
        // The job's extras carry only the id of the stored call. -1 is used when the id is
        // missing, and no row has that id, so the !! fails.
        val stored = runBlocking(Dispatchers.IO) { dao.findById(request.extras.getLong("fake_call_id", -1L)) }!!.callInfo
        assertEquals("Alice", stored.name)
        assertEquals(10_000L, stored.delayMillis)
        // Scheduling counts one call as completed in the MMKV store.
        assertEquals(1L, core.getLong("fake_call_completed_count", 0L))

        // Runs the job right away, with no waiting for its start time, and expects it to open the
        // stored theme's screen with the call.
        val result = JobProxy.Common(app, JobCat("test"), request.jobId).executeJobRequest(request, null)
        assertEquals(Job.Result.SUCCESS, result)
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(Miui10IncomingCallActivity::class.java.name, shown.component!!.className)
        val shownCall = shown.getParcelableExtra<CallInfo>("fake_call_info")!!
        assertEquals("Alice" to "0123", shownCall.name to shownCall.number)
    }

    @Test
    fun withoutOverlayPermissionDoneAsksForItAndSchedulesNothing() {
        // With overlay drawing denied, Done has to show the permission dialog instead of queueing
        // a job.
        ShadowSettings.setCanDrawOverlays(false)
        chooseTime(R.id.option30Seconds)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.draw_overlay_permission_desc), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(JobManager.instance().getAllJobRequestsForTag(FakeCallJob.TAG).isEmpty())
    }

    @Test
    fun shortcutSchedulesTheSavedCallAfterTheShortcutDelay() {
        // A shortcut delay of 7 seconds is expected as a 7_000 ms job start time.
        core.putInt("delay_timer_shortcut", 7)
        val id = runBlocking(Dispatchers.IO) { dao.insert(CallInfo(name = "Bob", themeKey = "xiaomi_miui_10")) }
        val intent = Intent(app, ShortcutHandlerActivity::class.java).putExtra("shortcut_call_info_id", id)
        val activity = Robolectric.buildActivity(ShortcutHandlerActivity::class.java, intent).setup().get()
        waitUntil { activity.isFinishing }

        val request = scheduledJob()
        assertEquals(7_000L, request.startMs)
        assertEquals(id, request.extras.getLong("fake_call_id", -1L))
    }

    @Test
    fun shortcutWithUnknownCallShowsToastAndFinishes() {
        // The call id 999 is expected to match no stored row, so the handler shows a toast and
        // finishes without scheduling.
        val intent = Intent(app, ShortcutHandlerActivity::class.java).putExtra("shortcut_call_info_id", 999L)
        val activity = Robolectric.buildActivity(ShortcutHandlerActivity::class.java, intent).setup().get()
        waitUntil { activity.isFinishing }

        assertEquals(app.getString(R.string.cannot_get_contact_detail), ShadowToast.getTextOfLatestToast())
        assertTrue(JobManager.instance().getAllJobRequestsForTag(FakeCallJob.TAG).isEmpty())
    }

    @Test
    fun pushMessageOpensOneUi3CallScreen() {
        // A messaging event with only a "from" extra is enough to open the OneUI 3 screen with the
        // name "Private Number".
        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "server")
        Robolectric.buildService(NotificationService::class.java, message).create().startCommand(0, 1)

        val shown = shadowOf(app).nextStartedActivity
        assertEquals(OneUI3IncomingCallActivity::class.java.name, shown.component!!.className)
        assertEquals("Private Number", shown.getParcelableExtra<CallInfo>("fake_call_info")!!.name)
    }
}
