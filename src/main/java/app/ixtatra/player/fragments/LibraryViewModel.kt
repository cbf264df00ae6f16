/*
 * Writes songs into playlists on the io scheduler, using the Room database that Koin injects.
 */
package app.ixtatra.player.fragments

import androidx.lifecycle.ViewModel
import app.ixtatra.player.db.PlaylistEntity
import app.ixtatra.player.db.PlaylistSongEntity
import app.ixtatra.player.db.RetroDatabase
import app.ixtatra.player.db.SongEntity
import app.ixtatra.player.model.Song
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class LibraryViewModel(private val database: RetroDatabase) : ViewModel() {

    /**
     * Adds the songs to the playlist of that name, creating the playlist when there is none.
     */
    fun addToPlaylist(playlistName: String, songs: List<Song>) {
        Completable.fromAction {
            // The lookup, the creation and both inserts share one transaction, so a failure leaves
            // no half-filled new playlist. If several playlists share the name, the first returned
            // is used. Songs are written with REPLACE, which refreshes stored copies. Links are
            // written with IGNORE, so a song already in the playlist stays there once. An empty
            // song list still creates the playlist.
            database.runInTransaction {
                val playlistId = database.playlistDao().playlist(playlistName).firstOrNull()?.id
                    ?: database.playlistDao().createPlaylist(PlaylistEntity(playlistName))
                database.songDao().insertSongs(songs.map {
                    // The arguments are positional, so their order must follow SongEntity's
                    // constructor.
                    SongEntity(
                        it.id, it.dateAdded, it.dateModified, it.title, it.trackNumber, it.year, it.duration,
                        it.data, it.size, it.albumYear, it.albumName, it.albumId, it.artistName, it.composer, it.genre
                    )
                })
                database.playlistSongDao().insertPlaylistSongs(songs.map { PlaylistSongEntity(playlistId, it.id) })
            }
        }.subscribeOn(Schedulers.io()).subscribe()
    }
}
