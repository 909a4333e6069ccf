/*
 * One selectable voice, with its position index, display name and sound Uri, made Parcelable. The
 * Uri is written as its string form and rebuilt with Uri.parse. A null name or Uri is written as
 * null and read back as null.
 */
package model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class VoiceItem(
    val index: Int,
    val name: String?,
    val uri: Uri?,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeString(name)
        dest.writeString(uri?.toString())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoiceItem> {
            override fun createFromParcel(source: Parcel): VoiceItem =
                VoiceItem(source.readInt(), source.readString(), source.readString()?.let { Uri.parse(it) })

            override fun newArray(size: Int): Array<VoiceItem?> = arrayOfNulls(size)
        }
    }
}
