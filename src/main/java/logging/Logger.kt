/*
 * Writes messages to logcat under one shared tag, at verbose, debug or info level.
 */
package logging

import android.util.Log

object Logger {
    private const val TAG = "FakeCall"

    fun log(message: String) {
        Log.v(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
