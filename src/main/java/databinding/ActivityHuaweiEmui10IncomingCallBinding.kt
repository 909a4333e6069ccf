/*
 * View binding for the EMUI 10 incoming-call layout, holding typed references to the root
 * ConstraintLayout and its twelve child views. inflate builds the layout and hands it to bind.
 * bind looks up each id through requiredView, which fails with the missing id's resource name.
 * Arguments go to the constructor by position, so their order in bind must match the parameter
 * order.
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

class ActivityHuaweiEmui10IncomingCallBinding(
    private val rootView: ConstraintLayout,
    val btnAddCall: MaterialButton,
    val btnAnswer: ImageView,
    val btnEndCall: ImageButton,
    val btnReject: ImageView,
    val chronometerDuration: Chronometer,
    val ivAvatar: ImageView,
    val ivBackground: ImageView,
    val leftDots: HuaweiLoadingDots,
    val rightDots: HuaweiLoadingDots,
    val touchHolder: View,
    val tvContactName: TextView,
    val tvContactNumber: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The layout is inflated with no parent, so the root's layout_ attributes are ignored
         * until the root is attached somewhere.
         */
        fun inflate(inflater: LayoutInflater): ActivityHuaweiEmui10IncomingCallBinding =
            bind(inflater.inflate(R.layout.activity_huawei_emui10_incoming_call, null, false))

        /**
         * The cast throws if the layout's root is not a ConstraintLayout. Each requiredView result
         * is cast to its parameter's type at the call, so a view of the wrong class also fails
         * here.
         */
        fun bind(view: View): ActivityHuaweiEmui10IncomingCallBinding = ActivityHuaweiEmui10IncomingCallBinding(
            view as ConstraintLayout,
            view.requiredView(R.id.btnAddCall),
            view.requiredView(R.id.btnAnswer),
            view.requiredView(R.id.btnEndCall),
            view.requiredView(R.id.btnReject),
            view.requiredView(R.id.chronometerDuration),
            view.requiredView(R.id.ivAvatar),
            view.requiredView(R.id.ivBackground),
            view.requiredView(R.id.leftDots),
            view.requiredView(R.id.rightDots),
            view.requiredView(R.id.touchHolder),
            view.requiredView(R.id.tvContactName),
            view.requiredView(R.id.tvContactNumber)
        )
    }
}
