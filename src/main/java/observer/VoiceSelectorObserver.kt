/*
 * Pushes each observed value into BaseVoiceSelectorFragment's voicesAdapter. For the playing
 * state, only a Boolean true counts as playing, so null or any other value reads as stopped.
 */
package observer

import androidx.lifecycle.Observer
import com.tools.fakecall.core.ui.fragment.BaseVoiceSelectorFragment
import model.VoiceItem

/** 0: the selected voice changed, 1: the playing state changed. */
class VoiceSelectorObserver(private val fragment: BaseVoiceSelectorFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> fragment.voicesAdapter.selectedVoice = value as VoiceItem?
            1 -> fragment.voicesAdapter.isPlaying = value == true
        }
    }
}
