/*
 * Fills the call screen from its arguments and keeps it in step with the call state held by the
 * hosting BaseIncomingCallActivity. onViewCreated shows the caller, photo and optional gradient,
 * and wires the buttons to the activity's answerCall and endCall. It then replays the activity's
 * state, so a recreated view shows the answered or ended state. showAnswered and onFinish move the
 * views from ringing to talking to ended, and startCall and onFinish are public for the activity
 * to call. Each of these returns without effect when there is no view.
 */
package fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import image.AvatarImageLoader
import model.CallInfo
import model.DeviceTheme

/**
 * Shared call screen of the fragment-hosting incoming-call activities: caller, answer, reject,
 * end, call duration and the ended state. Reads the arguments "call_info", "device_theme" (colours
 * of a user theme) and "has_default_avatar".
 */
abstract class BaseCallFragment : Fragment(R.layout.fragment_call) {

    /**
     * Throws when the fragment is detached or hosted by any other activity.
     */
    private val callActivity get() = requireActivity() as BaseIncomingCallActivity

    /** LinearLayout orientation of the answer and reject buttons. */
    open fun buttonsOrientation(): Int = LinearLayout.HORIZONTAL

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        @Suppress("DEPRECATION")
        val callInfo = args.getParcelable<CallInfo>("call_info") ?: CallInfo()
        val name = view.findViewById<TextView>(R.id.tvCallerName)
        val number = view.findViewById<TextView>(R.id.tvCallerNumber)
        // With no name, the number takes the name line: name "" and number "12345" show "12345" on
        // top and nothing below.
        if (callInfo.name.isEmpty()) {
            name.text = callInfo.number
            number.text = ""
        } else {
            name.text = callInfo.name
            // trim drops the leading space when numberPrefix is empty, so "" and "12345" give
            // "12345".
            number.text = "${callInfo.numberPrefix} ${callInfo.number}".trim()
        }
        val photo = view.findViewById<ImageView>(R.id.ivCallerPhoto)
        if (callInfo.photoUri.isNotEmpty()) {
            // The default avatar is both the placeholder and the error image, so a failed load
            // still shows it.
            AvatarImageLoader.loadImage(photo, callInfo.photoUri, R.drawable.call_default_avatar)
        } else {
            // With no photo uri nothing is loaded, and the view is hidden only when
            // has_default_avatar is false; a missing argument counts as true.
            photo.isVisible = args.getBoolean("has_default_avatar", true)
        }
        @Suppress("DEPRECATION")
        val theme = args.getParcelable<DeviceTheme>("device_theme")
        // When both colours are 0 there is no gradient and the layout background stays. One
        // non-zero colour is enough: a start of 0, which is transparent, with any end colour fades
        // in from transparent.
        if (theme != null && (theme.startColor != 0 || theme.endColor != 0)) {
            view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(theme.startColor, theme.endColor))
        }
        view.findViewById<LinearLayout>(R.id.layoutCallButtons).orientation = buttonsOrientation()
        view.findViewById<View>(R.id.btnAnswer).setOnClickListener {
            callActivity.answerCall()
            // The view switches to the talking state right after the activity is told.
            showAnswered()
        }
        // Reject and end both go to endCall and do not change this view themselves.
        view.findViewById<View>(R.id.btnReject).setOnClickListener { callActivity.endCall() }
        view.findViewById<View>(R.id.btnEndCall).setOnClickListener { callActivity.endCall() }
        // Ended takes precedence over answered, so a call that was answered and then ended shows
        // only the ended state.
        if (callActivity.isCallEnded) onFinish() else if (callActivity.isCallAnswered) showAnswered()
    }

    /** The call starts ringing: the answer and reject buttons fade in. */
    fun startCall() {
        // Returns without effect before the view exists or after it is destroyed.
        val buttons = view?.findViewById<View>(R.id.layoutCallButtons) ?: return
        buttons.alpha = 0f
        // A 400 ms fade in from fully transparent.
        buttons.animate().alpha(1f).setDuration(400L)
    }

    private fun showAnswered() {
        val view = view ?: return
        view.findViewById<View>(R.id.layoutCallButtons).isVisible = false
        view.findViewById<View>(R.id.btnEndCall).isVisible = true
        view.findViewById<TextView>(R.id.tvCallStatus).isVisible = false
        view.findViewById<Chronometer>(R.id.chronometerDuration).apply {
            isVisible = true
            // Counting starts from now and the base is not kept anywhere, so a view recreated
            // during an answered call restarts the duration at zero.
            base = SystemClock.elapsedRealtime()
            start()
        }
    }

    /** Shows the ended state. */
    fun onFinish() {
        val view = view ?: return
        view.findViewById<View>(R.id.layoutCallButtons).isVisible = false
        view.findViewById<View>(R.id.btnEndCall).isVisible = false
        // stop freezes the time already shown.
        view.findViewById<Chronometer>(R.id.chronometerDuration).stop()
        view.findViewById<TextView>(R.id.tvCallStatus).apply {
            isVisible = true
            setText(R.string.call_ended)
        }
    }
}
