/*
 * A row of the theme list: either a header title or a device theme.
 */
package adapter

import model.DeviceTheme

sealed class ThemeListItem {
    data class Header(val title: String) : ThemeListItem()

    data class Theme(val theme: DeviceTheme) : ThemeListItem()
}
