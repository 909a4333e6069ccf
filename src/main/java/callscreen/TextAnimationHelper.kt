package callscreen

import android.animation.ValueAnimator
import android.widget.TextView

object TextAnimationHelper {
    private const val CHAR_DURATION_MS = 40L

    // Shows the prefix at once, then types the number in one digit at a time.
    fun animateText(prefix: CharSequence, number: String, target: TextView) {
        target.text = prefix
        if (number.isEmpty()) return
        ValueAnimator.ofInt(0, number.length).apply {
            duration = CHAR_DURATION_MS * number.length
            addUpdateListener { target.text = "$prefix${number.substring(0, it.animatedValue as Int)}" }
            start()
        }
    }
}
