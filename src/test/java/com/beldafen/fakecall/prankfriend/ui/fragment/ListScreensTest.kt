/*
 * Covers the scheduled-calls page, the settings page, and the language and upgrade screens. The
 * call database and the job manager outlive a test, so clearCalls empties them and grants the
 * permission checks first. openTab creates a single MainActivity controller per test, and
 * closeScreens tears it down afterwards. Scheduling tests follow one path: the page starts
 * ChooseTimeActivity, chooseTime runs that screen and returns the newest job, and shownScreen runs
 * the job at once and reports which activity it opened.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import analytics.Analytics
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.Group
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.beldafen.fakecall.prankfriend.R
import com.beldafen.fakecall.prankfriend.ui.activity.LanguageActivity
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.beldafen.fakecall.prankfriend.ui.activity.UpgradePremiumActivity
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.JobCat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.database.FakeCallDatabase
import com.tools.fakecall.core.job.FakeCallJob
import com.tools.fakecall.core.ui.activity.ChooseTimeActivity
import com.tools.fakecall.core.ui.activity.ShortcutHandlerActivity
import common.DeviceThemes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.CallInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use asks FakeCallDatabase for the DAO again.
     */
    private val dao get() = FakeCallDatabase.getDatabase(context).fakeCallDao()
    /**
     * Set by the first openTab. closeScreens checks isInitialized because some tests never open
     * MainActivity.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun clearCalls() {
        // The database object and the job manager outlive a single test.
        runBlocking(Dispatchers.IO) { dao.deleteAll() }
        // Cancels every job under the FakeCallJob tag, so only jobs created in this test are
        // counted.
        JobManager.instance().cancelAllForTag(FakeCallJob.TAG)
        // The overlay, exact-alarm and notification-policy checks are made to report granted for
        // the screens under test.
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
    }

    @After
    fun closeScreens() {
        // Taking the activity down to destroyed stops its observers from running into the next
        // test.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            // Each round moves the looper 20 ms, so 300 rounds allow up to 6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private fun openTab(itemId: Int): MainActivity {
        // The controller is reused, so switching tabs within a test keeps the same activity.
        if (!::controller.isInitialized) controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Any dialog still showing is dismissed before the tab changes.
        ShadowDialog.getLatestDialog()?.dismiss()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    // Runs the Choose time screen that the page started: picks the delay, taps Done and returns the newest job.
    private fun chooseTime(from: MainActivity, optionId: Int): JobRequest {
        // Takes the intent MainActivity started most recently. It must be the one for
        // ChooseTimeActivity.
        val intent = shadowOf(from).nextStartedActivity
        val choose = Robolectric.buildActivity(ChooseTimeActivity::class.java, intent).setup().get()
        choose.findViewById<View>(optionId).performClick()
        choose.findViewById<View>(R.id.btnDone).performClick()
        val latch = CountDownLatch(1)
        // Queues a marker task on the Analytics executor. The test waits until it runs before
        // reading the jobs, and await returning false after 10 s fails the test.
        Analytics.getExecutor(context).execute { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // maxBy throws if no job exists under the tag.
        return JobManager.instance().getAllJobRequestsForTag(FakeCallJob.TAG).maxBy { it.jobId }
    }

    // Runs the job as its due time would and returns the screen it started.
    private fun shownScreen(job: JobRequest): String? {
        // Runs the job on this thread right away instead of waiting for its scheduled time.
        JobProxy.Common(context, JobCat("test"), job.jobId).executeJobRequest(job, null)
        // The job starts its screen from the application context, so the started activity is read
        // from the application's queue.
        return shadowOf(context as Application).nextStartedActivity?.component?.className
    }

    /**
     * Inserts on the IO dispatcher and returns the new row ids in argument order.
     */
    private fun store(vararg calls: CallInfo): List<Long> = runBlocking(Dispatchers.IO) { calls.map { dao.insert(it) } }

    private fun rows(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun callRowCount(activity: MainActivity): Int {
        val list = rows(activity)
        // Counts only the attached children that have btnCallMenu, so other kinds of rows are
        // skipped.
        return (0 until list.childCount).count { list.getChildAt(it).findViewById<View?>(R.id.btnCallMenu) != null }
    }

    // Clicks an entry of the item menu of the call row at rowIndex.
    private fun clickItemMenu(activity: MainActivity, rowIndex: Int, menuPosition: Int) {
        rows(activity).getChildAt(rowIndex).findViewById<View>(R.id.btnCallMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The item menu opens as a popup window whose content is a ListView.
        val list = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        // performItemClick with the position and its adapter id goes through the list's item-click
        // path, as a tap would.
        list.performItemClick(null, menuPosition, list.adapter.getItemId(menuPosition))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scheduledPageShowsEmptyStateThenStoredCalls() {
        val activity = openTab(R.id.navigation_scheduled)
        waitFor("empty state") { activity.findViewById<Group>(R.id.emptyViews).visibility == View.VISIBLE }
        assertEquals(View.GONE, rows(activity).visibility)

        store(CallInfo(name = "Alice", number = "111"), CallInfo(name = "Bob", number = "222"))
        // Stored rows reach the list through the page's data observation, so the test waits for
        // them instead of checking at once.
        waitFor("two stored calls") { callRowCount(activity) == 2 }
        assertEquals(View.GONE, activity.findViewById<Group>(R.id.emptyViews).visibility)
        val names = (0 until 2).map { rows(activity).getChildAt(it).findViewById<TextView>(R.id.tvCallName).text.toString() }
        // Compared as a set, because the test does not fix the row order.
        assertEquals(setOf("Alice", "Bob"), names.toSet())

        activity.findViewById<View>(R.id.btnReport).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun itemMenuDeletesOneCallAndDeleteAllEmptiesTheList() {
        val ids = store(CallInfo(name = "Alice", number = "111"), CallInfo(name = "Bob", number = "222"))
        val activity = openTab(R.id.navigation_scheduled)
        waitFor("two stored calls") { callRowCount(activity) == 2 }

        // The wait for one remaining row is the check that menu entry 4 removes the call.
        clickItemMenu(activity, 0, 4)
        waitFor("one call left") { callRowCount(activity) == 1 }

        shadowOf(activity).clickMenuItem(R.id.action_delete_all)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("empty state") { activity.findViewById<Group>(R.id.emptyViews).visibility == View.VISIBLE }
        // Checks the database as well as the view: none of the inserted ids may still be found.
        assertTrue(runBlocking(Dispatchers.IO) { ids.all { dao.findById(it) == null } })
    }

    @Test
    fun itemMenuMakesShortcutsThatSettingsClears() {
        val id = store(CallInfo(name = "Alice", number = "111")).single()
        val activity = openTab(R.id.navigation_scheduled)
        waitFor("stored call") { callRowCount(activity) == 1 }

        // The checks below show that one of entries 0 and 1 pins a shortcut and the other adds a
        // dynamic one.
        clickItemMenu(activity, 0, 0)
        clickItemMenu(activity, 0, 1)
        val shortcuts = activity.getSystemService(ShortcutManager::class.java)
        val pinned = shortcuts.pinnedShortcuts.single().intent!!
        val dynamic = shortcuts.dynamicShortcuts.single().intent!!
        assertEquals(ShortcutHandlerActivity::class.java.name, pinned.component!!.className)
        assertTrue(pinned.getBooleanExtra("is_pinned_shortcut", false))
        assertFalse(dynamic.getBooleanExtra("is_pinned_shortcut", true))
        // The dynamic shortcut carries the stored row id under shortcut_call_info_id.
        assertEquals(id, dynamic.getLongExtra("shortcut_call_info_id", -1))

        openTab(R.id.navigation_settings).findViewById<View>(R.id.btnClearShortcuts).performClick()
        // Only the dynamic shortcuts are checked as cleared.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
    }

    @Test
    fun scheduleNowAndCallAgainRingInTheDefaultTheme() {
        val activity = openTab(R.id.navigation_scheduled)
        waitFor("empty state") { activity.findViewById<Group>(R.id.emptyViews).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.btnScheduleCallNow).performClick()
        // Trace: the tap opens the time screen, option10Seconds creates a job, and running that
        // job must show the default theme's activity.
        val defaultScreen = DeviceThemes.getDefault().activityClass.name
        assertEquals(defaultScreen, shownScreen(chooseTime(activity, R.id.option10Seconds)))

        waitFor("stored call") { callRowCount(activity) == 1 }
        // Recall on the stored row goes through the time screen again and must ring in the same
        // theme.
        rows(activity).getChildAt(0).findViewById<View>(R.id.btnRecall).performClick()
        assertEquals(defaultScreen, shownScreen(chooseTime(activity, R.id.option5Seconds)))
    }

    @Test
    fun editedCallRingsOnlyAtItsNewTime() {
        val activity = openTab(R.id.navigation_scheduled)
        waitFor("empty state") { activity.findViewById<Group>(R.id.emptyViews).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.btnScheduleCallNow).performClick()
        val first = chooseTime(activity, R.id.option30Seconds)

        waitFor("stored call") { callRowCount(activity) == 1 }
        // Entry 3 opens the time screen for the stored call, and the next chooseTime reads that
        // intent.
        clickItemMenu(activity, 0, 3)
        val edited = chooseTime(activity, R.id.option1Minute)
        // single() proves the job from the first scheduling is gone and only the edited one
        // remains.
        assertEquals(edited, JobManager.instance().getAllJobRequestsForTag(FakeCallJob.TAG).single())
        // 60_000 ms matches option1Minute.
        assertEquals(60_000L, edited.startMs)
        // The defaults -1 and -2 differ, so a missing key on both sides cannot make the two sides
        // equal.
        assertEquals(first.extras.getLong("fake_call_id", -1), edited.extras.getLong("fake_call_id", -2))
    }

    @Test
    fun settingsSwitchSurvivesRecreation() {
        var activity = openTab(R.id.navigation_settings)
        val switch = activity.findViewById<SwitchMaterial>(R.id.switchVirator)
        val before = switch.isChecked
        // performClick toggles the switch, which is expected to store the new state.
        switch.performClick()

        // recreate rebuilds the activity. openTab then uses the new instance from
        // controller.get().
        controller.recreate()
        activity = openTab(R.id.navigation_settings)
        assertEquals(!before, activity.findViewById<SwitchMaterial>(R.id.switchVirator).isChecked)
    }

    @Test
    fun settingsDialogsStoreTheirValuesAndRowsShowThem() {
        val activity = openTab(R.id.navigation_settings)
        val core = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)

        activity.findViewById<View>(R.id.layoutShortcutScheduleTimer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals(10, core.getInt("delay_timer_shortcut", 3))
        assertTrue(activity.findViewById<TextView>(R.id.tvShortcutTimerDetail).text.contains("10"))

        activity.findViewById<View>(R.id.layoutPhoneCallRingTime).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        assertEquals(60, core.getInt("phone_call_ring_time", 30))
        assertTrue(activity.findViewById<TextView>(R.id.tvPhoneCallRingTimeDetail).text.endsWith("60s"))
    }

    @Test
    fun settingsShareSendsTheAppLink() {
        val activity = openTab(R.id.navigation_settings)
        activity.findViewById<View>(R.id.btnShareFriends).performClick()
        // Share goes through a chooser, so the real share intent sits inside it under
        // EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?id=${activity.packageName}"))
    }

    @Test
    fun languageScreenChangesTheAppLocale() {
        val settings = openTab(R.id.navigation_settings)
        settings.findViewById<View>(R.id.btnTranslate).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        // Opened from settings, the language screen gets EXTRA_NEW_SCREEN set to false.
        assertFalse(intent.getBooleanExtra(LanguageActivity.EXTRA_NEW_SCREEN, true))

        val language = Robolectric.buildActivity(LanguageActivity::class.java, intent).setup().get()
        val list = language.findViewById<ListView>(R.id.languageList)
        // The position comes from LANGUAGE_TAGS, so the tap picks "es" whatever the list order.
        list.performItemClick(null, LanguageActivity.LANGUAGE_TAGS.indexOf("es"), 0)
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertTrue(language.isFinishing)
        // Application locales are held for the whole process, so they are reset so later tests do
        // not run in Spanish.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun upgradeScreenWhileFreeShowsPlansOneSelectedAtATime() {
        val activity = Robolectric.buildActivity(UpgradePremiumActivity::class.java).setup().get()
        // With no purchase stored, the plans are shown and the premium status is hidden.
        assertEquals(View.VISIBLE, activity.binding.purchaseViews.visibility)
        assertEquals(View.GONE, activity.binding.premiumStatusViews.visibility)

        activity.binding.cardViewYearSubs.performClick()
        activity.binding.cardViewPayOneTime.performClick()
        val radios = listOf<RadioButton>(activity.binding.radioSubMonth, activity.binding.radioSubYear, activity.binding.radioPayOneTime)
        // Picking the one-time card unchecks the yearly radio that was picked before it.
        assertEquals(listOf(false, false, true), radios.map { it.isChecked })
        activity.binding.cardViewMonthSubs.performClick()
        assertEquals(listOf(true, false, false), radios.map { it.isChecked })
    }

    @Test
    fun upgradeScreenWithMonthlyPurchaseShowsExpiryThirtyDaysOn() {
        // A fixed instant keeps the expected date the same on every run.
        val purchasedAt = 1_700_000_000_000L
        // Written to the default MMKV before the screen is built, so it finds a monthly purchase
        // when it starts.
        MMKV.defaultMMKV()
            .putString("last_purchased_sku", FirebaseRemoteConfig.getInstance().getString("subscription_1_month_sku"))
            .putLong("last_purchased_time", purchasedAt)
        val activity = Robolectric.buildActivity(UpgradePremiumActivity::class.java).setup().get()

        assertEquals(View.GONE, activity.binding.purchaseViews.visibility)
        assertEquals(View.VISIBLE, activity.binding.premiumStatusViews.visibility)
        // Trace: 1_700_000_000_000 + 30 × 86_400_000 = 1_702_592_000_000 ms, formatted with the
        // activity's medium date format.
        val expiry = DateFormat.getMediumDateFormat(activity).format(Date(purchasedAt + TimeUnit.DAYS.toMillis(30)))
        assertEquals(activity.getString(R.string.pro_expire_time_format, expiry), activity.binding.tvExpriedDate.text.toString())
    }
}
