/*
 * Holds one fake call's caller details, voice, theme key, timing and options, and carries it
 * between components as a Parcelable. Parcel stores values by position with no names, so
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order with
 * the same types. Adding, removing or moving a field means changing both methods together.
 */
package model

import android.os.Parcel
import android.os.Parcelable
import common.DeviceThemes

/**
 * Every field is mutable and has a default, so CallInfo() with no arguments is valid; themeKey
 * defaults to the id of the DeviceThemes default theme.
 */
data class CallInfo(
    var id: Long = 0,
    var name: String = "",
    var number: String = "",
    var numberPrefix: String = "",
    var photoUri: String = "",
    var voiceUri: String = "",
    var themeKey: String = DeviceThemes.getDefault().id,
    var scheduledAt: Long = 0,
    var delayMillis: Long = 0,
    var image: String = "",
    var message: String = "",
    var vibrate: Boolean = true,
    var speaker: Boolean = false,
    var note: String = "",
    var backgroundImage: String? = null,
    var jobScheduleId: Int = 0,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(number)
        dest.writeString(numberPrefix)
        dest.writeString(photoUri)
        dest.writeString(voiceUri)
        dest.writeString(themeKey)
        dest.writeLong(scheduledAt)
        dest.writeLong(delayMillis)
        dest.writeString(image)
        dest.writeString(message)
        // Booleans are written as ints, 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (vibrate) 1 else 0)
        dest.writeInt(if (speaker) 1 else 0)
        dest.writeString(note)
        dest.writeString(backgroundImage)
        dest.writeInt(jobScheduleId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CallInfo> {
            // Each non-null String field falls back to an empty string if the parcel yields null;
            // backgroundImage keeps null, matching its nullable type.
            override fun createFromParcel(source: Parcel): CallInfo = CallInfo(
                id = source.readLong(),
                name = source.readString() ?: "",
                number = source.readString() ?: "",
                numberPrefix = source.readString() ?: "",
                photoUri = source.readString() ?: "",
                voiceUri = source.readString() ?: "",
                themeKey = source.readString() ?: "",
                scheduledAt = source.readLong(),
                delayMillis = source.readLong(),
                image = source.readString() ?: "",
                message = source.readString() ?: "",
                vibrate = source.readInt() != 0,
                speaker = source.readInt() != 0,
                note = source.readString() ?: "",
                backgroundImage = source.readString(),
                jobScheduleId = source.readInt(),
            )

            override fun newArray(size: Int): Array<CallInfo?> = arrayOfNulls(size)
        }
    }
}
