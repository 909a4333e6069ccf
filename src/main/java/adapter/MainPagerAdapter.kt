/*
 * Supplies the main screen's pager pages: FakeCallFragment at 0, ScheduleFragment at 1, and
 * SettingsFragment for every other position. The count of 3 keeps the pager to these positions.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.beldafen.fakecall.prankfriend.ui.fragment.FakeCallFragment
import com.beldafen.fakecall.prankfriend.ui.fragment.ScheduleFragment
import com.beldafen.fakecall.prankfriend.ui.fragment.SettingsFragment

class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> FakeCallFragment()
        1 -> ScheduleFragment()
        else -> SettingsFragment()
    }
}
