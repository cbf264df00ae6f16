/*
 * Covers the API-error and app-disabled dialogs, the cast options, Parcel round trips of the
 * database and stream models, and the Koin lookup that the tag editor uses. Dialogs are shown from
 * a freshly launched activity and read back as Robolectric's latest dialog. Each parcelable is
 * written to a Parcel, rewound and rebuilt through its CREATOR, and its fields are compared with
 * the originals.
 */
package app.ixtatra.player

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ixtatra.player.activities.tageditor.SongTagEditorActivitySpecialInlinedInjectDefaultClosure
import app.ixtatra.player.cast.CastOptionsProvider
import app.ixtatra.player.db.PlaylistEntity
import app.ixtatra.player.db.PlaylistWithSongs
import app.ixtatra.player.db.SongEntity
import app.ixtatra.player.dialogs.ApiErrorDialog
import app.ixtatra.player.dialogs.AppDisabledDialog
import app.ixtatra.player.stream.chart.ChartInfo
import app.ixtatra.player.stream.converter.Meta
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.buhane.player.R
import config.DisabledAppInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import repository.TagRepository

@RunWith(RobolectricTestRunner::class)
class DialogsCastParcelablesTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Each call launches a new MainActivity, so every dialog has its own host.
     */
    private fun show(dialog: DialogFragment): MaterialDialog {
        dialog.show(Host.launch().supportFragmentManager, "dialog")
        Host.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /**
     * Reads the message view that material-dialogs places in the dialog's content.
     */
    private fun message(dialog: MaterialDialog) = dialog.findViewById<TextView>(R.id.md_text_message).text.toString()

    @Test
    fun apiErrorDialogShowsErrorAndOkDismisses() {
        val dialog = show(ApiErrorDialog())
        // Compares against the string resource, so the check holds in any locale.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.external_api_error), message(dialog))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        Host.idleUntil { !dialog.isShowing }
    }

    /**
     * Shows the disabled-app dialog with the given arguments and checks that back leaves it
     * showing and that it is not cancelable. It then presses the button and returns the URI of the
     * view intent that was started.
     */
    private fun openedUrl(arguments: android.os.Bundle?): String? {
        val dialog = show(AppDisabledDialog().apply { this.arguments = arguments })
        assertTrue(message(dialog).contains("Player"))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString
    }

    @Test
    fun appDisabledDialogOpensTheDownloadUrl() {
        assertEquals("https://example.com/new", openedUrl(bundleOf("url" to "https://example.com/new")))
        // Without a url argument, the dialog falls back to DisabledAppInfo.defaultUrl.
        assertEquals(DisabledAppInfo.defaultUrl, openedUrl(bundleOf()))
    }

    @Test
    fun castOptionsHaveReceiverAndNoNotification() {
        val options = CastOptionsProvider().getCastOptions(RuntimeEnvironment.getApplication())
        // The receiver id must match exactly, and the absent notification options mean no cast
        // notification.
        assertEquals("CC1AD845", options.receiverApplicationId)
        assertNull(options.castMediaOptions!!.notificationOptions)
    }

    /**
     * Writing leaves the position at the end, so the parcel is rewound before reading, then
     * recycled once the copy is built.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelablesSurviveARoundTrip() {
        val song = SongEntity(1, 2, 3, "Title", 4, 2020, 5, "/data", 6, 2019, "Album", 7, "Artist", null, null)
        // Two copies of the same song check that the list length survives, not just distinct
        // items.
        val playlist = roundTrip(PlaylistWithSongs(PlaylistEntity(9, "Road"), listOf(song, song)), PlaylistWithSongs.CREATOR)
        assertEquals(9, playlist.playlistEntity.id)
        assertEquals("Road", playlist.playlistEntity.playlistName)
        assertEquals(2, playlist.songs.size)
        val copy = roundTrip(song, SongEntity.CREATOR)
        // Follows the constructor's Long arguments in order: id 1, dateAdded 2,
        // dateModifiedSeconds 3, duration 5, size 6, albumYear 2019 and albumId 7. trackNumber and
        // year are Ints and are checked below.
        assertEquals(listOf(1L, 2L, 3L, 5L, 6L, 2019L, 7L), listOf(copy.id, copy.dateAdded, copy.dateModifiedSeconds, copy.duration, copy.size, copy.albumYear, copy.albumId))
        assertEquals(listOf("Title", "/data", "Album", "Artist", null, null), listOf(copy.title, copy.data, copy.albumName, copy.artistName, copy.composer, copy.genre))
        assertEquals(listOf(4, 2020), listOf(copy.trackNumber, copy.year))

        val chart = roundTrip(ChartInfo("id1", "Song", "3:05", "thumb", listOf("A", "B")), ChartInfo.CREATOR)
        assertEquals(listOf("id1", "Song", "3:05", "thumb"), listOf(chart.id, chart.title, chart.duration, chart.thumbnail))
        assertEquals(listOf("A", "B"), chart.artists)

        // Null strings and the cover bytes must come back as written; the last check expects a
        // null cover to stay null, not become an empty array.
        val meta = roundTrip(Meta("song", "Title", null, "Album", null, byteArrayOf(1, 2)), Meta.CREATOR)
        assertEquals(listOf("song", "Title", null, "Album", null), listOf(meta.song, meta.title, meta.artist, meta.album, meta.lyrics))
        assertArrayEquals(byteArrayOf(1, 2), meta.cover)
        assertNull(roundTrip(Meta("song", null, null, null, null, null), Meta.CREATOR).cover)
    }

    @Test
    fun tagRepositoryComesFromKoin() {
        val app = Host.launch().application
        // The tag editor's injected closure must return the very instance Koin holds.
        assertSame(GlobalContext.get().get<TagRepository>(), SongTagEditorActivitySpecialInlinedInjectDefaultClosure(app).invoke())
    }
}
