// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a fixed local token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = Tasks.forResult("local-token")

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
