/*
 * Fades every given view to fully transparent over the same duration, all at once. Only alpha
 * changes, so the views keep their visibility and layout space.
 */
package animation

import android.view.View

object AnimationUtils {
    fun fadeOutViews(vararg views: View, duration: Long) {
        views.forEach { it.animate().alpha(0f).setDuration(duration).start() }
    }
}
