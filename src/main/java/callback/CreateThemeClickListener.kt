/*
 * Opens the theme editor in "create" mode from a base theme in the fragment's manufacturer
 * category. The base is the selected theme if it belongs to that category, otherwise the first
 * theme of the category, otherwise the default theme.
 */
package callback

import android.view.View
import com.tools.fakecall.core.ui.activity.ThemeEditorActivity
import com.tools.fakecall.core.ui.fragment.DeviceThemesFragment
import common.DeviceThemes

class CreateThemeClickListener(
    private val fragment: DeviceThemesFragment,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val manufacturer = fragment.themesViewModel.manufacturer
        val base = fragment.sharedViewModel.selectedTheme.value?.takeIf { it.category == manufacturer }
            ?: DeviceThemes.getThemes().firstOrNull { it.category == manufacturer }
            ?: DeviceThemes.getDefault()
        ThemeEditorActivity.start(fragment.requireContext(), base, "create")
    }
}
