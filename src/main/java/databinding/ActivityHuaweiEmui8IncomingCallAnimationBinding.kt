/*
 * View binding for the EMUI 8 animated incoming-call layout, holding the root ConstraintLayout and
 * fourteen child views, including the answer ripple, the two loading-dot views and the speaker
 * button. inflate and bind work as in the EMUI 10 binding. bind resolves every id through
 * requiredView and hands the views to the constructor by position.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.button.MaterialButton
import com.tools.fakecall.core.ui.view.HuaweiLoadingDots
import com.tools.fakecall.core.ui.view.RippleView

/**
 * The parameter order must match the argument order in bind; two views of the same type swapped
 * there, such as leftDots and rightDots, would still compile but bind the wrong view.
 */
class ActivityHuaweiEmui8IncomingCallAnimationBinding(
    private val rootView: ConstraintLayout,
    val answerRipple: RippleView,
    val btnAnswer: ImageView,
    val btnEndCall: ImageButton,
    val btnReject: ImageView,
    val btnSpeaker: MaterialButton,
    val chronometerDuration: Chronometer,
    val ivAvatar: ImageView,
    val ivBackground: ImageView,
    val leftDots: HuaweiLoadingDots,
    val messageAndReminder: View,
    val rightDots: HuaweiLoadingDots,
    val touchHolder: View,
    val tvContactName: TextView,
    val tvContactNumber: TextView
) : ViewBinding {
    /**
     * Typed as ConstraintLayout rather than View, so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * A null parent means the root's layout_ attributes take effect only once the root is
         * attached.
         */
        fun inflate(inflater: LayoutInflater): ActivityHuaweiEmui8IncomingCallAnimationBinding =
            bind(inflater.inflate(R.layout.activity_huawei_emui8_incoming_call_animation, null, false))

        fun bind(view: View): ActivityHuaweiEmui8IncomingCallAnimationBinding = ActivityHuaweiEmui8IncomingCallAnimationBinding(
            view as ConstraintLayout,
            view.requiredView(R.id.answerRipple),
            view.requiredView(R.id.btnAnswer),
            view.requiredView(R.id.btnEndCall),
            view.requiredView(R.id.btnReject),
            view.requiredView(R.id.btnSpeaker),
            view.requiredView(R.id.chronometerDuration),
            view.requiredView(R.id.ivAvatar),
            view.requiredView(R.id.ivBackground),
            view.requiredView(R.id.leftDots),
            view.requiredView(R.id.messageAndReminder),
            view.requiredView(R.id.rightDots),
            view.requiredView(R.id.touchHolder),
            view.requiredView(R.id.tvContactName),
            view.requiredView(R.id.tvContactNumber)
        )
    }
}
