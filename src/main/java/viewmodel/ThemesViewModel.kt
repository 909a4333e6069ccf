/*
 * Builds the theme list for one manufacturer category: the built-in themes from DeviceThemes, then
 * the user themes stored in the database, headed by a title row. manufacturer must be set before
 * loadDeviceTheme runs. The first load registers a Room invalidation observer on the DeviceTheme
 * table, so every later change to that table triggers a reload until onCleared removes the
 * observer.
 */
package viewmodel

import adapter.ThemeListItem
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.room.InvalidationTracker
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.database.FakeCallDatabase
import common.DeviceThemes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.DeviceTheme

class ThemesViewModel(application: Application) : AndroidViewModel(application) {
    var manufacturer: String = ""
    var items: List<ThemeListItem>? = null
    var deviceTheme: List<DeviceTheme>? = null

    private val database = FakeCallDatabase.getDatabase(application)
    private val themes = MutableLiveData<List<ThemeListItem>>()
    private var observing = false

    // Reloads the list when a user theme is saved or deleted elsewhere (e.g. ThemeEditorActivity).
    private val tableObserver = object : InvalidationTracker.Observer("DeviceTheme") {
        override fun onInvalidated(tables: Set<String>) {
            viewModelScope.launch { loadDeviceTheme() }
        }
    }

    fun deviceThemeLiveData(): LiveData<List<ThemeListItem>> = themes

    suspend fun loadDeviceTheme() {
        val userThemes = withContext(Dispatchers.IO) {
            // The flag stops repeated loads from registering the same observer again.
            if (!observing) {
                database.invalidationTracker.addObserver(tableObserver)
                observing = true
            }
            database.deviceThemeDao().getAll()
        }
        // Built-in themes always come first, then user themes, each group keeping its source
        // order.
        val list = DeviceThemes.getThemes().filter { it.category == manufacturer } +
            userThemes.filter { it.category == manufacturer }
        deviceTheme = list
        val header = getApplication<Application>().getString(R.string.theme_list_header, manufacturer)
        // The header takes index 0, so the theme at deviceTheme[2] appears at items[3].
        items = listOf(ThemeListItem.Header(header)) + list.map { ThemeListItem.Theme(it) }
        themes.value = items
    }

    suspend fun deleteTheme(theme: DeviceTheme) {
        withContext(Dispatchers.IO) { database.deviceThemeDao().delete(theme) }
    }

    override fun onCleared() {
        if (observing) database.invalidationTracker.removeObserver(tableObserver)
    }
}
