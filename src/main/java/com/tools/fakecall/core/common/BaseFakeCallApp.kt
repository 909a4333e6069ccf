/*
 * Sets up the key-value store and the job scheduler for the whole app. It also offers a mail
 * report of app and device details, and the exact-alarm settings action.
 */
package com.tools.fakecall.core.common

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.beldafen.fakecall.prankfriend.R
import com.evernote.android.job.JobManager
import com.tencent.mmkv.MMKV

open class BaseFakeCallApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Both libraries are set up here, before any screen or job reads the store or schedules
        // work.
        MMKV.initialize(this)
        JobManager.create(this)
    }

    /** Opens the user's mail app with a report of this device, for the scheduled-calls report. */
    fun sendReport() {
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        val body = "App version: $version\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n\n"
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_error))
            .putExtra(Intent.EXTRA_TEXT, body)
        // The chooser lists only apps that handle mailto:, and NEW_TASK lets it start from the
        // application context.
        startActivity(Intent.createChooser(intent, getString(R.string.report)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun exactAlarmSettingsAction(): String = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
}
