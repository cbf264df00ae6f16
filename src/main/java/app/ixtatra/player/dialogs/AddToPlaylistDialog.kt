/*
 * Dialog fragment that lists a new-playlist entry followed by existing playlist names and passes
 * clicks to PlaylistSelectListener along with the songs. Callers build it through the companion,
 * which stores songs and playlists in the arguments bundle. onCreateDialog reads them back and
 * throws IllegalArgumentException if either is missing or has the wrong type. The LibraryViewModel
 * is shared with the host activity through Koin.
 */
package app.ixtatra.player.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ixtatra.player.db.PlaylistEntity
import app.ixtatra.player.fragments.LibraryViewModel
import app.ixtatra.player.model.Song
import com.buhane.player.R
import listeners.PlaylistSelectListener
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import showlisteners.ShowDialogListener
import util.FragmentUtil

class AddToPlaylistDialog : DialogFragment() {

    val viewModel by sharedViewModel<LibraryViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val playlists = arguments?.get("extra_playlists") as? List<PlaylistEntity>
            ?: throw IllegalArgumentException("extra_playlists")
        val songs = arguments?.get("extra_songs") as? List<Song>
            ?: throw IllegalArgumentException("extra_songs")
        val playlistNames = mutableListOf<String>()
        // Index 0 is always the new-playlist entry, so playlist i appears at index i+1; with two
        // playlists the array holds three items.
        playlistNames.add(requireContext().resources.getString(R.string.action_new_playlist))
        playlists.forEach {
            playlistNames.add(it.playlistName)
        }

        val dialog = FragmentUtil.materialDialog(this, R.string.add_playlist_title)
            .setItems(playlistNames.toTypedArray(), PlaylistSelectListener(this, songs, playlistNames))
            .setNegativeButton(R.string.action_cancel, null)
            .create()
        dialog.setOnShowListener(ShowDialogListener(dialog))
        return dialog
    }

    companion object AddToPlaylistDialogCompanion {
        fun newInstance(
            playlistEntities: List<PlaylistEntity>,
            song: Song
        ): AddToPlaylistDialog {
            // Wraps the single song in a one-element list so both factories produce the same
            // argument format.
            return newInstanceWithSongs(playlistEntities, mutableListOf(song))
        }

        fun newInstanceWithSongs(
            playlistEntities: List<PlaylistEntity>,
            songs: List<Song>
        ): AddToPlaylistDialog {
            val dialog = AddToPlaylistDialog()
            dialog.arguments = bundleOf(
                "extra_songs" to songs,
                "extra_playlists" to playlistEntities
            )
            return dialog
        }
    }
}
