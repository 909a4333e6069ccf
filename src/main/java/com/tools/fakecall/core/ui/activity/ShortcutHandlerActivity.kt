/*
 * Starts a fake incoming call from a shortcut, after the needed permissions are granted and a
 * delay set by the user. onCreate and onNewIntent both load the call details from the intent off
 * the main thread. A result of -1 shows a toast and closes the activity. Any other result goes to
 * scheduleCall, which checks the screen overlay and Do Not Disturb permissions in that order. Only
 * when both pass does it set the delay and start time on callInfo and run showCall.
 */
package com.tools.fakecall.core.ui.activity

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.beldafen.fakecall.prankfriend.R
import com.tencent.mmkv.MMKV
import model.CallInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.showToast
import java.util.concurrent.TimeUnit

class ShortcutHandlerActivity : AppCompatActivity() {

    /**
     * Set in onCreate, and scheduleCall reads its isNotificationPolicyAccessGranted.
     */
    lateinit var notificationManager: NotificationManager
    /**
     * Must be set before scheduleCall reaches the delay step, or reading this lateinit field
     * throws.
     */
    lateinit var callInfo: CallInfo
    /**
     * Delay in seconds, replaced in onCreate by the stored "delay_timer_shortcut" value, which
     * defaults to 3.
     */
    var delayTimer = 3L
    lateinit var mmkv: MMKV
    /**
     * Read from the "is_pinned_shortcut" extra in onCreate only; onNewIntent leaves it unchanged.
     */
    var isPinnedShortcut = false

    /**
     * Registered while the activity is being built, since activity result launchers must be
     * registered before the STARTED state. It is null below Q, and its callback ignores the
     * result.
     */
    val permissionLauncher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }
    } else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Mode 2: multi-process storage.
        mmkv = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!
        delayTimer = mmkv.getInt("delay_timer_shortcut", 3).toLong()

        if (!::callInfo.isInitialized) {
            lifecycleScope.launch {
                // Loading runs on the IO dispatcher so the main thread is not blocked; the
                // returned id is -1L on failure.
                val callInfoId = withContext(Dispatchers.IO) {
                    loadCallInfo(intent, this@ShortcutHandlerActivity)
                }
                isPinnedShortcut = intent?.getBooleanExtra("is_pinned_shortcut", false) ?: false
                if (callInfoId == -1L) {
                    val error = getString(R.string.cannot_get_contact_detail)
                    showToast(this@ShortcutHandlerActivity, error)
                    finish()
                } else {
                    scheduleCall()
                }
            }
        }
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The same SDK check as the initializer means the launcher is not null here.
            permissionLauncher!!.unregister()
        }
        super.onDestroy()
    }

    /**
     * Repeats the load-and-schedule path for a new intent, without the isInitialized check that
     * onCreate uses.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        lifecycleScope.launch {
            val callInfoId = withContext(Dispatchers.IO) {
                loadCallInfo(intent, this@ShortcutHandlerActivity)
            }
            if (callInfoId == -1L) {
                val error = getString(R.string.cannot_get_contact_detail)
                showToast(this@ShortcutHandlerActivity, error)
                finish()
            } else {
                scheduleCall()
            }
        }
    }

    /**
     * Each missing permission shows a dialog and returns early, so nothing is scheduled on that
     * call and the shortcut must be used again after granting.
     */
    fun scheduleCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder(this@ShortcutHandlerActivity)
                    .setTitle(getString(R.string.draw_overlay_permission))
                    .setMessage(getString(R.string.draw_overlay_permission_desc))
                    .setPositiveButton(R.string.allow) { _, _ ->
                        openOverlayPermissionSettings()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
                return
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val filter = notificationManager.currentInterruptionFilter
            // Goes on when Do Not Disturb is off or the app has policy access. For example, a
            // priority-only filter without access shows the dialog.
            if (!(filter == NotificationManager.INTERRUPTION_FILTER_ALL ||
                        this.notificationManager.isNotificationPolicyAccessGranted)
            ) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.enable_dnd_mode_title)
                    .setMessage(R.string.dnd_mode_explain)
                    .setPositiveButton("OK") { _, _ ->
                        openNotificationPolicySettings()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
                return
            }
        }

        // A negative delay schedules nothing. Zero is raised to 3, and a stored 5 becomes 5000 ms.
        if (delayTimer >= 0) {
            if (delayTimer == 0L) {
                delayTimer = 3
            }
            callInfo.delayMillis = TimeUnit.SECONDS.toMillis(delayTimer)
            callInfo.scheduledAt = System.currentTimeMillis()
            // Waits until the activity is at least STARTED before showCall runs.
            lifecycleScope.launchWhenStarted {
                showCall(this@ShortcutHandlerActivity)
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 0
    }
}
