/*
 * Keeps VoiceSelectorActivity's Done button and MediaPlayer in step with the observed selected
 * voice index.
 */
package observer

import android.view.View
import androidx.lifecycle.Observer
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tools.fakecall.core.ui.activity.VoiceSelectorActivity

/** Shows Done once a voice is selected and starts its preview. */
class ViewStateObserver(private val activity: VoiceSelectorActivity) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        val done = activity.findViewById<FloatingActionButton?>(R.id.btnDone)
        if (value == null) {
            done?.hide()
            return
        }
        done?.show()
        // Returns early, with Done already shown, if the selected voice has no Uri or the activity
        // holds no player.
        val uri = activity.viewModel.selectedVoice.value?.uri ?: return
        val player = activity.mediaPlayer ?: return
        activity.viewModel.isPlaying.value = false
        try {
            // reset returns the player to its idle state; without it, setDataSource on a player
            // that already holds a source throws IllegalStateException.
            player.reset()
            player.setDataSource(activity, uri)
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
