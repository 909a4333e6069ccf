package dao

import model.DeviceTheme

/** User-made themes of the DeviceTheme table; all blocking, call from a background thread. */
interface DeviceThemeDao {
    fun insert(theme: DeviceTheme)

    fun update(theme: DeviceTheme)

    fun delete(theme: DeviceTheme)

    fun getAll(): List<DeviceTheme>

    fun findById(id: String): DeviceTheme?
}
