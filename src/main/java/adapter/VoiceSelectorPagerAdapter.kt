/*
 * Creates a fresh SoundsSelectorFragment for position 0 and a RecordingFileSelectorFragment for
 * any other position. With a count of 2, that other position is 1.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tools.fakecall.core.ui.fragment.RecordingFileSelectorFragment
import com.tools.fakecall.core.ui.fragment.SoundsSelectorFragment

/** Page 0: default sounds, page 1: recordings. */
class VoiceSelectorPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) SoundsSelectorFragment() else RecordingFileSelectorFragment()
}
