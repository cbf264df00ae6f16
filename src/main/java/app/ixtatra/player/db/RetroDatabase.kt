/*
 * Room database covering the playlist, song and playlist-song tables at schema version 1, exposing
 * three DAOs whose implementations Room generates.
 */
package app.ixtatra.player.db

import androidx.room.Database
import androidx.room.RoomDatabase
import dao.PlaylistDao
import dao.PlaylistSongDao
import dao.SongDao

@Database(entities = [PlaylistEntity::class, SongEntity::class, PlaylistSongEntity::class], version = 1, exportSchema = false)
abstract class RetroDatabase : RoomDatabase() {
    abstract fun playlistDao(): PlaylistDao
    abstract fun songDao(): SongDao
    abstract fun playlistSongDao(): PlaylistSongDao
}
