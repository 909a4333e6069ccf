/*
 * Shows DeviceThemeSelectorActivity's Done and Preview floating buttons while a theme is selected
 * and hides them when the selection is null. A button missing from the current layout is skipped
 * rather than failing.
 */
package observers

import androidx.lifecycle.Observer
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tools.fakecall.core.ui.activity.DeviceThemeSelectorActivity
import model.DeviceTheme

class DeviceThemeObserver(
    private val activity: DeviceThemeSelectorActivity,
) : Observer<DeviceTheme?> {
    override fun onChanged(value: DeviceTheme?) {
        listOf(R.id.btnDone, R.id.btnPreview).forEach { id ->
            val button = activity.findViewById<FloatingActionButton>(id) ?: return@forEach
            if (value == null) button.hide() else button.show()
        }
    }
}
