package callback

import android.view.View
import androidx.lifecycle.Observer
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.adapter.VoiceDataItem
import com.tools.fakecall.core.ui.fragment.BaseVoiceSelectorFragment

/** Shows the loaded voices, or the empty box when there are none. */
class VoiceObserver(private val fragment: BaseVoiceSelectorFragment) : Observer<List<VoiceDataItem>> {
    override fun onChanged(value: List<VoiceDataItem>) {
        fragment.voicesAdapter.submitList(value)
        fragment.view?.findViewById<View>(R.id.imageView2)?.visibility = if (value.isEmpty()) View.VISIBLE else View.GONE
    }
}
