/*
 * Describes one call-screen theme: the Activity class that shows it, the style it resolves to, and
 * the colours, background and modes that can be changed on it. It travels between components as a
 * Parcelable. writeToParcel and CREATOR must therefore keep the same field order and types, and
 * the mutable appearance fields sit next to immutable identity fields.
 */
package model

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StyleRes
import common.DeviceThemes

/**
 * A call-screen look. Built-in themes come from [DeviceThemes]; user themes (isCustom) are rows of
 * the DeviceTheme table and keep the id of the built-in theme they were made from in [styleId].
 */
data class DeviceTheme(
    val id: String,
    val name: String,
    val category: String,
    val isDefault: Boolean = false,
    val isCustom: Boolean = false,
    val activityClass: Class<out Activity>,
    val styleId: String = id,
    val screenShotRes: Int = 0,
    var startColor: Int = 0,
    var endColor: Int = 0,
    var backgroundPhotoUri: String = "",
    var backgroundOverlayColor: Int = 0,
    var twoSIMsMode: Boolean = false,
    var nightMode: Boolean = false,
    val createdAt: Long = 0,
) : Parcelable {

    /**
     * The style comes from DeviceThemes.styleRes(styleId) rather than from id, so a theme made
     * from a built-in one shares that theme's style resource.
     */
    @StyleRes
    fun toThemeRes(activity: Activity): Int = DeviceThemes.styleRes(styleId)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(category)
        dest.writeInt(if (isDefault) 1 else 0)
        dest.writeInt(if (isCustom) 1 else 0)
        // The activity class is written as its fully qualified name and looked up again by that
        // name on read, so renaming or moving that class breaks the lookup.
        dest.writeString(activityClass.name)
        dest.writeString(styleId)
        dest.writeInt(screenShotRes)
        dest.writeInt(startColor)
        dest.writeInt(endColor)
        dest.writeString(backgroundPhotoUri)
        dest.writeInt(backgroundOverlayColor)
        dest.writeInt(if (twoSIMsMode) 1 else 0)
        dest.writeInt(if (nightMode) 1 else 0)
        dest.writeLong(createdAt)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceTheme> {
            // Every string is read with !!, so a null in the parcel throws NullPointerException.
            // Class.forName throws if the class cannot be found, and asSubclass throws
            // ClassCastException if it is not an Activity.
            override fun createFromParcel(source: Parcel): DeviceTheme = DeviceTheme(
                id = source.readString()!!,
                name = source.readString()!!,
                category = source.readString()!!,
                isDefault = source.readInt() != 0,
                isCustom = source.readInt() != 0,
                activityClass = Class.forName(source.readString()!!).asSubclass(Activity::class.java),
                styleId = source.readString()!!,
                screenShotRes = source.readInt(),
                startColor = source.readInt(),
                endColor = source.readInt(),
                backgroundPhotoUri = source.readString()!!,
                backgroundOverlayColor = source.readInt(),
                twoSIMsMode = source.readInt() != 0,
                nightMode = source.readInt() != 0,
                createdAt = source.readLong(),
            )

            override fun newArray(size: Int): Array<DeviceTheme?> = arrayOfNulls(size)
        }
    }
}
