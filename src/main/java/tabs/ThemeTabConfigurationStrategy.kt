/*
 * Names tab n after categories[n] of the activity's fragmentAdapter, so that list needs an entry
 * for every page TabLayoutMediator creates a tab for.
 */
package tabs

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tools.fakecall.core.ui.activity.DeviceThemeSelectorActivity

class ThemeTabConfigurationStrategy(
    private val activity: DeviceThemeSelectorActivity,
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = activity.fragmentAdapter.categories[position]
    }
}
