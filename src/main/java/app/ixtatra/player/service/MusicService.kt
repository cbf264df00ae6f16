/*
 * Bound service that owns the queue and the current index; every change ends in notifyListeners.
 */
package app.ixtatra.player.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import app.ixtatra.player.fragments.base.AbsMusicServiceFragment
import app.ixtatra.player.helper.MusicPlayerRemote
import app.ixtatra.player.model.Song

/**
 * Holds the play queue and the current position, and tells the service fragments when they change.
 */
class MusicService : Service() {

    val playingQueue = ArrayList<Song>()

    private var current = -1

    /**
     * Setting position tells listeners that both the metadata and the song changed; -1 means no
     * current song.
     */
    var position: Int
        get() = current
        set(value) {
            current = value
            notifyListeners {
                it.onMetaChanged()
                it.onSongChanged()
            }
        }

    inner class MusicBinder : Binder() {
        val service: MusicService
            get() = this@MusicService
    }

    override fun onBind(intent: Intent?) = MusicBinder()

    fun clearQueue() {
        playingQueue.clear()
        current = -1
        notifyListeners { it.onQueueUpdated() }
    }

    /**
     * Worked example: with queue A,B,C,D and B current at 1, moveSong(0,2) gives B,C,A,D with
     * current 0, and moveSong(3,1) gives A,D,B,C with current 2.
     */
    fun moveSong(from: Int, to: Int) {
        playingQueue.add(to, playingQueue.removeAt(from))
        // The current song keeps playing wherever it moves to
        when {
            from == current -> current = to
            from < current && to >= current -> current--
            from > current && to <= current -> current++
        }
        notifyListeners { it.onQueueUpdated() }
    }

    fun removeSong(index: Int) {
        playingQueue.removeAt(index)
        // Removing a song before the current one shifts the current index down by one.
        if (index < current) current--
        notifyListeners { it.onQueueUpdated() }
    }

    private fun notifyListeners(event: (AbsMusicServiceFragment) -> Unit) {
        // Iterates a copy so that a fragment can register or unregister inside its own callback.
        MusicPlayerRemote.listeners.toList().forEach(event)
    }
}
