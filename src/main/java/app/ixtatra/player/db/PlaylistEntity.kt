/*
 * Room entity for a playlist that is also Parcelable so it can travel in bundles. writeToParcel
 * and the creator must handle the long id and then the name in the same order.
 */
package app.ixtatra.player.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class PlaylistEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val playlistName: String
) : Parcelable {
    /**
     * An id of 0 lets Room autogenerate the primary key on insert, so new playlists are created
     * through this constructor.
     */
    constructor(playlistName: String) : this(0L, playlistName)

    override fun describeContents(): Int = 0

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        outParcel.writeLong(id)
        outParcel.writeString(playlistName)
    }

    class PlaylistEntityCreator : Parcelable.Creator<PlaylistEntity> {
        override fun createFromParcel(source: Parcel): PlaylistEntity {
            return PlaylistEntity(source.readLong(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<PlaylistEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaylistEntity> = PlaylistEntityCreator()
    }
}
