/*
 * Checks that the add-to-playlist dialog adds both test songs to an existing playlist chosen from
 * its list. It also checks that the first row asks for a name, ignores a blank name and creates
 * the named playlist with both songs. Each step drives the dialog through the main looper and
 * polls the database with raw counts until the background writes land.
 */
package app.ixtatra.player

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import app.ixtatra.player.db.PlaylistEntity
import app.ixtatra.player.db.RetroDatabase
import app.ixtatra.player.dialogs.AddToPlaylistDialog
import app.ixtatra.player.model.Song
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AddToPlaylistDialogTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Two songs with ids 7 and 8; every add inserts both, so each playlist check expects a count
     * of 2.
     */
    private val songs = (7L..8L).map { Song(it, "Song $it", 1, 2020, 60_000, "/music/$it.m4a", 0, 0, 1, 1, "Album", 2020, "Artist", null, null) }

    private fun count(sql: String): Int {
        // Queries the same database instance that Koin gives the app, so the counts see the
        // dialog's writes.
        val cursor = GlobalContext.get().get<RetroDatabase>().openHelper.readableDatabase.query(sql)
        return cursor.use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * Shows the dialog, clicks list row item, drains the looper and returns the latest dialog.
     * That is the naming dialog for the new-playlist row and the list dialog otherwise.
     */
    private fun choose(playlists: List<PlaylistEntity>, item: Int): AlertDialog {
        AddToPlaylistDialog.newInstanceWithSongs(playlists, songs).show(Host.launch().supportFragmentManager, "add")
        Host.idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
        Host.idleUntil { true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Depth-first search for the first EditText in the view tree, since the naming field is found
     * without an id.
     */
    private fun findEdit(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { findEdit(it) }

    private fun name(dialog: AlertDialog, name: String) {
        findEdit(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun addsSongsToChosenOrNewPlaylist() {
        Host.launch()
        val dao = GlobalContext.get().get<RetroDatabase>().playlistDao()
        var playlists = emptyList<PlaylistEntity>()
        // The DAO calls run on a worker thread that is joined, so playlists is filled before any
        // dialog is built.
        thread {
            dao.createPlaylist(PlaylistEntity("Road"))
            dao.createPlaylist(PlaylistEntity("Rain"))
            playlists = dao.playlist("Road") + dao.playlist("Rain")
        }.join()

        // Rows are 0 for a new playlist, 1 Road and 2 Rain, so Rain must end up with both songs.
        choose(playlists, 2)
        Host.idleUntil { count("SELECT COUNT(*) FROM PlaylistSongEntity WHERE playlistId = ${playlists[1].id}") == 2 }

        // A blank name must create nothing; the final count of 3 playlists (Road, Rain, Night
        // drive) proves it.
        name(choose(playlists, 0), "  ")
        name(choose(playlists, 0), "Night drive")
        Host.idleUntil {
            count("SELECT COUNT(*) FROM PlaylistSongEntity JOIN PlaylistEntity ON id = playlistId WHERE playlistName = 'Night drive'") == 2
        }
        assertEquals(3, count("SELECT COUNT(*) FROM PlaylistEntity"))
        // Two playlists received the same two songs, yet only two song rows exist.
        assertEquals(2, count("SELECT COUNT(*) FROM SongEntity"))
    }
}
