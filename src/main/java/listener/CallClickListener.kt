/*
 * Handles a click on one button of HuaweiEmui8IncomingCallAnimation, with the action code fixed at
 * construction choosing what happens; any code other than 0 or 1 makes the click do nothing.
 */
package listener

import android.media.AudioManager
import android.view.View
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui8IncomingCallAnimation

// 0 end call, 1 speaker
class CallClickListener(private val activity: HuaweiEmui8IncomingCallAnimation, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.binding.chronometerDuration.stop()
                activity.endCall()
            }
            1 -> {
                val audio = activity.getSystemService(AudioManager::class.java)
                audio.isSpeakerphoneOn = !audio.isSpeakerphoneOn
                // The selected state is read back from the audio manager after the toggle, so the
                // button shows what the system reports.
                view.isSelected = audio.isSpeakerphoneOn
            }
        }
    }
}
