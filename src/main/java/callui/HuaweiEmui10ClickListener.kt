/*
 * Handles two buttons of the HuaweiEmui10IncomingCallAnimation screen. Ending stops the duration
 * chronometer before ending the call, and the add-call button opens the system dialer.
 */
package callui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui10IncomingCallAnimation

// 0 end call, 1 add call (opens the dialer)
class HuaweiEmui10ClickListener(private val activity: HuaweiEmui10IncomingCallAnimation, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.binding.chronometerDuration.stop()
                activity.endCall()
            }
            // If no app handles the dial intent, the click does nothing.
            1 -> try {
                activity.startActivity(Intent(Intent.ACTION_DIAL))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
