/*
 * Turns a sideways drag of the call handle into answer or reject on two Huawei-style incoming call
 * screens. onTouch moves the handle through moveHandle, which also passes the offset to the
 * screen's animation. On release it snaps the handle back, and answer then swaps the ringing views
 * for the in-call views through showInCall and tells the activity.
 */
package callui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Chronometer
import ca.BaseIncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui10IncomingCallAnimation
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui8IncomingCallAnimation
import kotlin.math.abs

// Drag the handle (touchHolder) past half way to the answer button (right) to answer, or to the
// reject button (left) to reject. Serves the EMUI 8 and EMUI 10 screens.
class HuaweiEmui10TouchListener(private val activity: BaseIncomingCallActivity) : View.OnTouchListener {
    /**
     * Raw x at ACTION_DOWN; each move is measured from it.
     */
    private var downX = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val answerButton = when (activity) {
            is HuaweiEmui10IncomingCallAnimation -> activity.binding.btnAnswer
            is HuaweiEmui8IncomingCallAnimation -> activity.binding.btnAnswer
            else -> return false
        }
        if (!answerButton.isEnabled) return false
        // The limit is the distance between the two views' centres. For example, an answer button
        // at 600 + 100/2 = 650 and a handle at 300 + 120/2 = 360 give a limit of 290. The floor of
        // 1 keeps the division below off zero.
        val limit = abs(answerButton.left + answerButton.width / 2f - (view.left + view.width / 2f)).coerceAtLeast(1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_MOVE -> moveHandle(view, (event.rawX - downX).coerceIn(-limit, limit), limit)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Read before moveHandle resets translationX. With a limit of 290, an offset of
                // 200 gives about 0.69 and answers, -150 gives about -0.52 and ends the call, and
                // anything in between only snaps back.
                val progress = view.translationX / limit
                moveHandle(view, 0f, limit)
                if (progress >= 0.5f) answer() else if (progress <= -0.5f) activity.endCall()
            }
        }
        return true
    }

    /**
     * EMUI 10 screens take the offset in pixels, while EMUI 8 screens take a fraction from -1 to
     * 1.
     */
    private fun moveHandle(view: View, offset: Float, limit: Float) {
        view.translationX = offset
        when (activity) {
            is HuaweiEmui10IncomingCallAnimation -> activity.offset = offset
            is HuaweiEmui8IncomingCallAnimation -> activity.progress = offset / limit
        }
    }

    private fun answer() {
        when (activity) {
            is HuaweiEmui10IncomingCallAnimation -> activity.binding.run {
                leftDots.stop()
                rightDots.stop()
                showInCall(chronometerDuration, listOf(touchHolder, leftDots, rightDots, btnAnswer, btnReject), listOf(btnEndCall, btnAddCall))
            }
            is HuaweiEmui8IncomingCallAnimation -> activity.binding.run {
                leftDots.stop()
                rightDots.stop()
                showInCall(
                    chronometerDuration,
                    listOf(touchHolder, leftDots, rightDots, btnAnswer, btnReject, answerRipple, messageAndReminder),
                    listOf(btnEndCall, btnSpeaker)
                )
            }
        }
        activity.answerCall()
    }

    private fun showInCall(chronometer: Chronometer, ringingViews: List<View>, callViews: List<View>) {
        ringingViews.forEach { it.visibility = View.GONE }
        callViews.forEach { it.visibility = View.VISIBLE }
        chronometer.visibility = View.VISIBLE
        // Setting base to now makes the timer count from zero.
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
    }
}
