/*
 * Static bridge between the UI and the bound MusicService: MainActivity sets and clears
 * musicService. With no service, each command does nothing and position reads -1.
 */
package app.ixtatra.player.helper

import app.ixtatra.player.fragments.base.AbsMusicServiceFragment
import app.ixtatra.player.model.Song
import app.ixtatra.player.service.MusicService

/**
 * Reaches the bound MusicService; with none bound the queue is empty.
 */
object MusicPlayerRemote {

    var musicService: MusicService? = null

    /**
     * Service fragments add and remove themselves here, and MusicService goes through the list for
     * each event.
     */
    val listeners = ArrayList<AbsMusicServiceFragment>()

    /**
     * Returns the service's own list, not a snapshot.
     */
    val playingQueue: List<Song>
        get() = musicService?.playingQueue ?: emptyList()

    val position: Int
        get() = musicService?.position ?: -1

    fun clearQueue() {
        musicService?.clearQueue()
    }

    fun moveSong(from: Int, to: Int) {
        musicService?.moveSong(from, to)
    }

    fun removeFromQueue(position: Int) {
        musicService?.removeSong(position)
    }
}
