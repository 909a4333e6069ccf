/*
 * Typed holder for the EMUI 9.1 call layout's views under a ScrimInsetsFrameLayout root. There is
 * no inflate or bind, so whoever creates it must find and pass every view in constructor order.
 * answerAndRejectViews is a ConstraintLayout Group, so setting its visibility changes every view
 * it references. extraActionButtons is a Flow, which only arranges its referenced views.
 */
package databinding

import android.view.View
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ScrimInsetsFrameLayout

class ActivityHuaweiEmui9IncomingCallBinding(
    private val rootView: ScrimInsetsFrameLayout,
    val answerAndRejectViews: Group,
    val backgroundGradient: View,
    val btnAddCall: MaterialButton,
    val btnAnswer: ImageButton,
    val btnCalendar: MaterialButton,
    val btnContacts: MaterialButton,
    val btnEndCall: ImageButton,
    val btnHold: MaterialButton,
    val btnKeypad: MaterialButton,
    val btnMessage: MaterialButton,
    val btnMute: MaterialButton,
    val btnNotepad: MaterialButton,
    val btnReject: ImageButton,
    val btnReminder: MaterialButton,
    val btnSpeaker: MaterialButton,
    val chronometerDuration: Chronometer,
    val extraActionButtons: Flow,
    val guideline2: Guideline,
    val guideline5: Guideline,
    val guideline6: Guideline,
    val ivBackgroundHeader: ImageView,
    val callLayout: ScrimInsetsFrameLayout,
    val tvContactName: TextView,
    val tvContactNumber: TextView
) : ViewBinding {
    /**
     * Returns rootView, the view to give to setContentView.
     */
    override fun getRoot(): ScrimInsetsFrameLayout = rootView
}
