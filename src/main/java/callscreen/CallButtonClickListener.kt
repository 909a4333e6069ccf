/*
 * Drives the HuaweiEmui91IncomingCall screen's buttons through its binding. Answering swaps the
 * answer and reject views for the in-call controls and starts the duration chronometer from now
 * before calling answerCall. Ending stops the chronometer first so the shown duration freezes.
 * Rejecting ends the call without changing any views. The speaker button flips the system
 * speakerphone and sets its own selected state to match.
 */
package callscreen

import android.media.AudioManager
import android.os.SystemClock
import android.view.View
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui91IncomingCall

// 0 end call, 1 answer, 2 reject, 3 speaker
class CallButtonClickListener(private val activity: HuaweiEmui91IncomingCall, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val binding = activity.binding
        when (action) {
            0 -> {
                binding.chronometerDuration.stop()
                activity.endCall()
            }
            1 -> {
                binding.answerAndRejectViews.visibility = View.GONE
                binding.extraActionButtons.visibility = View.VISIBLE
                binding.btnEndCall.visibility = View.VISIBLE
                binding.chronometerDuration.visibility = View.VISIBLE
                binding.chronometerDuration.base = SystemClock.elapsedRealtime()
                binding.chronometerDuration.start()
                activity.answerCall()
            }
            2 -> activity.endCall()
            3 -> {
                val audio = activity.getSystemService(AudioManager::class.java)
                audio.isSpeakerphoneOn = !audio.isSpeakerphoneOn
                view.isSelected = audio.isSpeakerphoneOn
            }
        }
    }
}
