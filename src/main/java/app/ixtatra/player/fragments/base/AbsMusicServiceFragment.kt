package app.ixtatra.player.fragments.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import app.ixtatra.player.helper.MusicPlayerRemote

/**
 * A screen that follows the music service: it hears of queue and song changes while its view exists.
 */
abstract class AbsMusicServiceFragment(@LayoutRes layoutRes: Int) : AbsMainActivityFragment(layoutRes) {

    abstract fun onQueueUpdated()

    abstract fun onMetaChanged()

    abstract fun onSongChanged()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MusicPlayerRemote.listeners.add(this)
    }

    override fun onDestroyView() {
        MusicPlayerRemote.listeners.remove(this)
        super.onDestroyView()
    }
}
