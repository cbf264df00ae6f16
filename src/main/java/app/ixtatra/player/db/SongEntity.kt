/*
 * Room entity holding a song's metadata, keyed by an id supplied by the caller rather than
 * generated, and Parcelable so songs can be passed between components. writeToParcel emits all
 * fifteen fields in declaration order, and the creator reads them back purely by position. Adding,
 * removing or reordering a field therefore means changing both methods in step, or later values
 * will be read into the wrong properties.
 */
package app.ixtatra.player.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class SongEntity(
    @PrimaryKey
    val id: Long,
    val dateAdded: Long,
    val dateModifiedSeconds: Long,
    val title: String,
    val trackNumber: Int,
    val year: Int,
    val duration: Long,
    val data: String,
    val size: Long,
    val albumYear: Long,
    val albumName: String,
    val albumId: Long,
    val artistName: String,
    val composer: String?,
    val genre: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        outParcel.writeLong(id)
        outParcel.writeLong(dateAdded)
        outParcel.writeLong(dateModifiedSeconds)
        outParcel.writeString(title)
        outParcel.writeInt(trackNumber)
        outParcel.writeInt(year)
        outParcel.writeLong(duration)
        outParcel.writeString(data)
        outParcel.writeLong(size)
        outParcel.writeLong(albumYear)
        outParcel.writeString(albumName)
        outParcel.writeLong(albumId)
        outParcel.writeString(artistName)
        // composer and genre are the only nullable fields; writeString accepts null and readString
        // returns it, so they are read without !!.
        outParcel.writeString(composer)
        outParcel.writeString(genre)
    }

    class SongEntityCreator : Parcelable.Creator<SongEntity> {
        override fun createFromParcel(source: Parcel): SongEntity {
            // Argument order matches the primary constructor, and the !! calls assume the four
            // required strings were written non-null.
            return SongEntity(
                source.readLong(), source.readLong(), source.readLong(),
                source.readString()!!, source.readInt(), source.readInt(),
                source.readLong(), source.readString()!!, source.readLong(),
                source.readLong(), source.readString()!!, source.readLong(),
                source.readString()!!, source.readString(), source.readString()
            )
        }

        override fun newArray(size: Int): Array<SongEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SongEntity> = SongEntityCreator()
    }
}
