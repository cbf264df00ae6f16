/*
 * Carries a required song string plus optional title, artist, album, lyrics and cover bytes across
 * a Parcel. writeToParcel and MetaCreator must keep the same field order.
 */
package app.ixtatra.player.stream.converter

import android.os.Parcel
import android.os.Parcelable

class Meta(
    val song : String,
    val title: String?,
    val artist: String?,
    val album: String?,
    val lyrics: String?,
    val cover: ByteArray?
    ) : Parcelable {

    class MetaCreator : Parcelable.Creator<Meta> {

        override fun createFromParcel(parcel: Parcel): Meta {
            // Only song is asserted non-null. The other fields come back as null when they were
            // written as null.
            return Meta(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createByteArray()
            )
        }

        override fun newArray(size: Int): Array<Meta?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(song)
        out.writeString(title)
        out.writeString(artist)
        out.writeString(album)
        out.writeString(lyrics)
        // writeByteArray writes a -1 length for a null cover, which createByteArray turns back
        // into null.
        out.writeByteArray(cover)
    }

    companion object {
        @JvmField
        val CREATOR = MetaCreator()
    }
}
