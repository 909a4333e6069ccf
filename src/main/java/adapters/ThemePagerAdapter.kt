/*
 * Gives one DeviceThemesFragment page per theme category and passes the category name as the
 * "MANUFACTURER" argument. Categories are read once when the adapter is built, so the page count
 * and order stay fixed for its lifetime.
 */
package adapters

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tools.fakecall.core.ui.fragment.DeviceThemesFragment
import common.DeviceThemes

class ThemePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    val categories: List<String> = DeviceThemes.getCategories()

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment =
        DeviceThemesFragment().apply { arguments = bundleOf("MANUFACTURER" to categories[position]) }
}
