/*
 * Animates every view in the array to the same vertical translation at once.
 */
package util

import android.view.View

fun Array<out View>.translateViews(translation: Float, duration: Int) {
    forEach { it.animate().translationY(translation).setDuration(duration.toLong()).start() }
}
