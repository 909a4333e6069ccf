// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): serves remote_config.properties from the class path as its server side.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    private val values: Properties by lazy {
        val stream = checkNotNull(FirebaseRemoteConfig::class.java.classLoader?.getResourceAsStream(SERVER_FILE)) {
            "$SERVER_FILE is not on the class path"
        }
        Properties().apply { stream.use { load(it) } }
    }

    var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult<Void>(null)
    }

    /**
     * True whenever the file holds any key, with no fetch; the real call is true only when newly
     * fetched values were activated.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(values.isNotEmpty())

    fun getString(key: String): String = values.getProperty(key, "")

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = getString(key).trim().lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private const val SERVER_FILE = "remote_config.properties"
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
