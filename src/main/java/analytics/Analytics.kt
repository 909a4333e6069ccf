/*
 * Sends events to Firebase Analytics and shares one single-thread executor. logScreenView reports
 * a screen as a "screen_view" event, with its name and class as parameters.
 */
package analytics

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object Analytics {

    private val executor: Executor = Executors.newSingleThreadExecutor()

    fun logEvent(event: String, params: Bundle? = null) {
        Firebase.analytics.logEvent(event, params)
    }

    /** Runs work off the main thread, one task at a time in submission order. */
    fun getExecutor(context: Context): Executor = executor
}

fun logScreenView(screenName: String, screenClass: String) {
    Analytics.logEvent("screen_view", bundleOf("screen_name" to screenName, "screen_class" to screenClass))
}
