/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed registration token is only logged. Each
 * message that reaches onMessageReceived starts the incoming-call screen with a fixed caller and
 * the default device theme, whatever the message contains. The launch goes through a one-shot,
 * immutable PendingIntent that is sent at once. Only after that are the data and notification
 * payloads logged.
 */
package com.tools.fakecall.core

import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import common.DeviceThemes
import model.CallInfo
import logging.Logger

class NotificationService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Logger.info("onNewToken: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.debug("From: ${remoteMessage.from}")

        val intent = Intent(this, OneUI3IncomingCallActivity::class.java)
        // A service has no task of its own, so NEW_TASK is needed to start an activity from it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(
            "fake_call_info",
            CallInfo(name = "Private Number", number = "+12 091 1222 123", numberPrefix = "Mobile")
        )
        intent.putExtra("device_theme_key", DeviceThemes.getDefault())

        // Request code 0 with FLAG_ONE_SHOT lets the PendingIntent be sent once; FLAG_IMMUTABLE
        // keeps the extras fixed.
        val pendingIntent: PendingIntent? = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // send() can throw if the intent was canceled. The error is printed so payload logging
        // still runs.
        try {
            pendingIntent!!.send()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Logger.debug("Message data payload: ${remoteMessage.data}")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Logger.debug("Message Notification Body: ${it.body}")
        }
    }
}
