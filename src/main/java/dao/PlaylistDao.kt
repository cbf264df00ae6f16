/*
 * Room access to playlists: createPlaylist returns the new row id, and playlist matches the name
 * exactly and can return several rows.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.ixtatra.player.db.PlaylistEntity

@Dao
interface PlaylistDao {
    @Insert
    fun createPlaylist(playlistEntity: PlaylistEntity): Long

    @Query("SELECT * FROM PlaylistEntity WHERE playlistName = :playlistName")
    fun playlist(playlistName: String): List<PlaylistEntity>
}
