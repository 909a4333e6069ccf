/*
 * Feeds one observed value into DeviceThemesFragment's themesAdapter: index 0 submits a list of
 * ThemeListItem, index 1 marks a nullable DeviceTheme as selected, and any other index is ignored.
 */
package observer

import adapter.ThemeListItem
import androidx.lifecycle.Observer
import com.tools.fakecall.core.ui.fragment.DeviceThemesFragment
import model.DeviceTheme

class ThemeObserver(
    private val fragment: DeviceThemesFragment,
    private val index: Int,
) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> fragment.themesAdapter.submitList(value as List<ThemeListItem>)
            1 -> fragment.themesAdapter.setSelected(value as DeviceTheme?)
        }
    }
}
