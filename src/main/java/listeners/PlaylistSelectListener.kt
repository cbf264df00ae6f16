/*
 * Handles taps in the add-to-playlist list: which indexes playlistNames, and entry 0 stands for
 * the new-playlist item. Songs are passed to the dialog's LibraryViewModel.
 */
package listeners

import android.content.DialogInterface
import android.widget.EditText
import app.ixtatra.player.dialogs.AddToPlaylistDialog
import app.ixtatra.player.model.Song
import com.buhane.player.R
import util.FragmentUtil

/**
 * Item 0 of the add-to-playlist list asks for a new playlist's name; any other item is a playlist.
 */
class PlaylistSelectListener(
    private val dialog: AddToPlaylistDialog,
    private val songs: List<Song>,
    private val playlistNames: List<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        val viewModel = dialog.viewModel
        if (which != 0) {
            // Tapping an existing playlist sends its name straight to addToPlaylist.
            viewModel.addToPlaylist(playlistNames[which], songs)
            return
        }
        val nameInput = EditText(dialog.requireActivity()).apply { setHint(R.string.playlist_name_hint) }
        FragmentUtil.materialDialog(dialog, R.string.action_new_playlist)
            .setView(nameInput)
            .setPositiveButton(R.string.action_create) { _, _ ->
                val name = nameInput.text.toString().trim()
                // The name is trimmed first. A blank name does nothing, "  Road " creates or fills
                // "Road", and a name already in use adds the songs to that playlist.
                if (name.isNotEmpty()) viewModel.addToPlaylist(name, songs)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }
}
