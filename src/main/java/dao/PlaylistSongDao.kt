/*
 * Inserts playlist–song links; IGNORE skips any pair already stored, so repeats are dropped
 * without an error.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import app.ixtatra.player.db.PlaylistSongEntity

@Dao
interface PlaylistSongDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPlaylistSongs(playlistSongs: List<PlaylistSongEntity>)
}
