package theme

import com.tencent.mmkv.MMKV
import common.DeviceThemes

/** The id of the theme the user picked last, kept in the "fake-call-core" store. */
object ThemeSource {
    private const val KEY = "last_selected_theme_id"

    private fun store(): MMKV = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)

    fun lastSelectedThemeId(): String = store().getString(KEY, null) ?: DeviceThemes.getDefault().id

    fun setLastSelectedThemeId(id: String) {
        store().putString(KEY, id).apply()
    }
}
