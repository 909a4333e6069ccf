/*
 * Screen where the user picks how many seconds until the fake call rings. The delay options are
 * views in a constraint Group whose string tags hold the seconds. The last choice is restored from
 * MMKV and highlighted, and each tap moves the selection and enables Done. Done runs a chain of
 * checks: exact-alarm permission on Android 12+, overlay permission on Android 10+, then Do Not
 * Disturb policy access. Each check returns after prompting, so the user must press Done again.
 * Only when all checks pass is the call stamped, the choice saved and scheduling handed to an
 * executor.
 */
package com.tools.fakecall.core.ui.activity

import com.google.android.gms.ads.AdLoader
import analytics.Analytics
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.common.BaseFakeCallApp
import model.CallInfo
import logging.Logger
import settings.SettingsContract
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
class ChooseTimeActivity : AppCompatActivity() {

    private var adLoader: AdLoader? = null
    private lateinit var mmkv: MMKV
    /**
     * Must arrive in the launching intent under "fake_call_info"; it is read when Done passes all
     * checks.
     */
    lateinit var callInfo: CallInfo
    private lateinit var notificationManager: NotificationManager
    private var countDownTimer: CountDownTimer? = null
    private var reviewHelper: ReviewManager? = null
    private var alarmManager: AlarmManager? = null

    /**
     * Selected delay in seconds, set from storage, by option taps, or to 3 as a fallback.
     */
    private var delaySeconds = 0L

    /**
     * Registered while the activity is being constructed, as registerForActivityResult requires
     * before start. The result is ignored, and the launcher is null below Android 10.
     */
    private val overlayPermissionLauncher =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            registerForActivityResult(SettingsContract(0)) {

            }
        else null

    /**
     * When use requests Exact alarm permission of the device
     */
    private val exactAlarmPermissionLauncher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        /**
         * As with the overlay launcher, this is null below Android 12 and its result is ignored.
         */
        registerForActivityResult(SettingsContract(1)) {

        } else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_time)
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onBackPressed() }
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        intent.extras?.apply {
            val callInfo = getParcelable<CallInfo>("fake_call_info")
            if (callInfo != null) {
                this@ChooseTimeActivity.callInfo = callInfo
                Logger.info("Callinfo : $callInfo")
            }
        }

        /**
         * Request the in-app review flow
         */
        val reviewManager = ReviewManagerFactory.create(this)
        reviewHelper = reviewManager
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { }

        // The "fake-call-core" store is opened in multi-process mode, so other processes using the
        // same id share these values.
        mmkv = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!
        delaySeconds = mmkv.getLong("last_time_selected", 3L)
        // Falls back to 3 s when nothing is stored or the stored value isn't positive.
        if (delaySeconds <= 0L) delaySeconds = 3L

        val groupTimeOptions= findViewById<Group>(R.id.groupTimeOptions)
        groupTimeOptions?.referencedIds?.forEach {
            viewId -> val view = findViewById<View>(viewId)

            // Each option's tag must be a String holding a whole number of seconds; otherwise the
            // cast or toLong throws.
            view.isSelected = ((view.tag as String).toLong() == delaySeconds)

            // Done is enabled here only when the restored delay matches one of the option tags.
            if ((view.tag as String).toLong() == delaySeconds) {
                findViewById<MaterialButton>(R.id.btnDone)?.isEnabled = true
            }

        }

        groupTimeOptions?.let { gr ->
            val tapListener = View.OnClickListener {
                gr.referencedIds.forEach { rId ->
                    val v = gr.rootView.findViewById<View>(rId) ?: return@forEach
                    // Exactly one option stays selected: the tapped view is marked and every other
                    // one is cleared.
                    v.isSelected = (v == it)
                    findViewById<MaterialButton>(R.id.btnDone)?.isEnabled = true
                }
                // The tapped option's tag becomes the new delay, for example "10" gives 10.
                delaySeconds = (it.tag as String).toLong()
            }

            gr.referencedIds.forEach { rId ->
                val v = gr.rootView.findViewById<View>(rId) ?: return@forEach
                v.setOnClickListener(tapListener)
            }
        }

        findViewById<MaterialButton>(R.id.btnDone)?.setOnClickListener(View.OnClickListener {
            checkPermissionsAndSchedule()
        })

        findViewById<MaterialButton>(R.id.btnMakeAnotherCall)?.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        // The exact-alarm launcher isn't unregistered here.
        overlayPermissionLauncher?.unregister()
        findViewById<FrameLayout>(R.id.adContainerLayout).removeAllViews()
        adLoader = null
        alarmManager = null
        super.onDestroy()
    }

    private fun checkPermissionsAndSchedule() {
        // Without exact-alarm permission, the app's settings intent is launched and scheduling
        // stops until Done is pressed again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false) {
            val application = (application as BaseFakeCallApp)
            val settingIntent = application.exactAlarmSettingsAction()
            exactAlarmPermissionLauncher?.launch(settingIntent)
            return
        }
        // Drawing over other apps is needed before scheduling. The dialog only offers the settings
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.draw_overlay_permission))
                .setMessage(getString(R.string.draw_overlay_permission_desc))
                .setPositiveButton(R.string.allow) { _, _ ->
                    overlayPermissionLauncher?.launch(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // The prompt appears only when an interruption filter other than ALL is active and the
            // app can't change policy, so the call's ring could be silenced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
                && !this.notificationManager.isNotificationPolicyAccessGranted
            ) {

                Analytics.logEvent("ask_DND_permission", null)

                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.enable_dnd_mode_title)
                    .setMessage(R.string.dnd_mode_explain)
                    .setPositiveButton("OK") { _, _ ->
                        val intent =
                            Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        // Opens the system page for granting notification policy access; nothing
                        // is scheduled on this path.
                        startActivity(intent)
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
                return
            }
        }

        if (delaySeconds >= 0) {
            mmkv.edit().also {
                // Records that the user has made a call at least once.
                it.putBoolean("madeCallFirstTime", true)
                it.apply()
            }

            // A zero delay becomes 3 s.
            if (delaySeconds == 0L) delaySeconds = 3L
            val call = callInfo
            // For example, 10 s becomes 10,000 ms. FakeCallJob later compares the current time
            // with scheduledAt + delayMillis to log lateness.
            call.delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds)
            call.scheduledAt = System.currentTimeMillis()
            // Saved so the next visit preselects this delay.
            mmkv.putLong("last_time_selected", delaySeconds)

            // The actual scheduling runs as scheduleCallTask on the executor supplied by
            // Analytics.
            Analytics.getExecutor(this).execute(scheduleCallTask(this))
        }
    }
}
