/*
 * Carries out the edit and delete entries of one theme's popup menu in DeviceThemesFragment.
 */
package popupmenu

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.activity.ThemeEditorActivity
import com.tools.fakecall.core.ui.fragment.DeviceThemesFragment
import kotlinx.coroutines.launch
import model.DeviceTheme

class ThemeMenuItemListener(
    private val fragment: DeviceThemesFragment,
    private val deviceTheme: DeviceTheme,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // Edit opens ThemeEditorActivity with this theme and the "edit" mode string.
            R.id.action_edit_theme ->
                ThemeEditorActivity.start(fragment.requireContext(), deviceTheme, "edit")
            R.id.action_delete_theme -> {
                // The shared selection is cleared first, so a deleted theme does not stay
                // selected. The delete runs in the fragment's lifecycleScope and is cancelled if
                // that lifecycle ends first.
                if (fragment.sharedViewModel.selectedTheme.value?.id == deviceTheme.id) {
                    fragment.sharedViewModel.selectedTheme.value = null
                }
                fragment.lifecycleScope.launch { fragment.themesViewModel.deleteTheme(deviceTheme) }
            }
            else -> return false
        }
        // Only the edit and delete ids reach this line, so true reports them handled; other ids
        // returned false above.
        return true
    }
}
