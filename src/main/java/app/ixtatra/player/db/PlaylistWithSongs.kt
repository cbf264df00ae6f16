/*
 * Pairs a playlist with its songs and flattens both into one Parcel: first the playlist's fields,
 * then a song count, then each song in list order. The creator reads them back in exactly that
 * sequence, delegating each record to the matching entity's CREATOR, so any change to the write
 * order must be mirrored here.
 */
package app.ixtatra.player.db

import android.os.Parcel
import android.os.Parcelable

data class PlaylistWithSongs(
    val playlistEntity: PlaylistEntity,
    val songs: List<SongEntity>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        playlistEntity.writeToParcel(outParcel, flags)
        outParcel.writeInt(songs.size)
        songs.forEach {
            it.writeToParcel(outParcel, flags)
        }
    }

    class PlaylistWithSongsCreator : Parcelable.Creator<PlaylistWithSongs> {
        override fun createFromParcel(source: Parcel): PlaylistWithSongs {
            val playlist = PlaylistEntity.CREATOR.createFromParcel(source)
            // The count tells how many song records follow, so 3 means three SongEntity reads,
            // while 0 skips the loop and yields an empty list.
            val listSize = source.readInt()
            val songs = ArrayList<SongEntity>(listSize)
            for (i in 0 until listSize) {
                songs.add(SongEntity.CREATOR.createFromParcel(source))
            }

            return PlaylistWithSongs(playlist, songs)
        }

        override fun newArray(size: Int): Array<PlaylistWithSongs?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaylistWithSongs> = PlaylistWithSongsCreator()
    }
}
