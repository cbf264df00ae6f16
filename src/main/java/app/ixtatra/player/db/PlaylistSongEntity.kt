package app.ixtatra.player.db

import androidx.room.Entity

/**
 * Links a song to a playlist; a song is in a playlist once.
 */
@Entity(primaryKeys = ["playlistId", "songId"])
class PlaylistSongEntity(
    val playlistId: Long,
    val songId: Long
)
