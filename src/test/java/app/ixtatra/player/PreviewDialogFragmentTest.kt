/*
 * Opens the search screen with watch links and checks the preview sheet: a good video's audio
 * lands in the download folder and the sheet closes, a file that cannot be written or an unknown
 * or audio-less video shows a toast, and a sheet dismissed before its info comes must not crash.
 */
package app.ixtatra.player

import androidx.core.os.bundleOf
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import site.VideoSite
import storage.StorageUtil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewDialogFragmentTest {

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun searchLink(url: String) = Host.openSearch(bundleOf("S_QUERY" to url))

    @Test
    fun downloadsTheAudioIntoTheDownloadFolder() {
        val preview = searchLink("https://www.youtube.com/watch?v=cedar000004").previewDialog!!
        val file = File(StorageUtil.downloadDir(), "Mara_Holt_Rainy_Sunday_muzzik.m4a")
        // The test treats the media scan of the file as the sign that the download has finished
        // writing it, so the byte comparison below sees the whole file.
        Host.idleUntil { ShadowMediaScannerConnection.getSavedPaths().contains(file.absolutePath) }
        assertArrayEquals(VideoSite.audio("cedar000004"), file.readBytes())
        assertFalse(preview.isAdded)
    }

    @Test
    fun failedDownloadShowsErrorAndLetsTheSheetBeDismissed() {
        // A directory under the audio file's name in the external cache makes writing that file
        // there fail.
        File(RuntimeEnvironment.getApplication().externalCacheDir, "Mara_Holt_Rainy_Sunday_muzzik.m4a").mkdirs()
        val preview = searchLink("https://www.youtube.com/watch?v=cedar000004").previewDialog!!
        Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The download failed", ShadowToast.getTextOfLatestToast())
        assertTrue(preview.isCancelable)
    }

    @Test
    fun unknownOrSilentVideoShowsExtractorError() {
        for (id in listOf("unknown0000", "echo0000008")) {
            searchLink("https://www.youtube.com/watch?v=$id")
            Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Could not read this video", ShadowToast.getTextOfLatestToast())
            // Clears the toast so that the wait for the next id does not pass on this one.
            ShadowToast.reset()
        }
    }

    @Test
    fun infoArrivingAfterDismissIsDropped() {
        // Runs IO work on the calling thread, so the info fetch happens in step with the calls
        // below.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val search = Host.openSearch()
        search.search("https://youtu.be/aurora00002")
        val manager = search.requireActivity().supportFragmentManager
        manager.executePendingTransactions()
        search.previewDialog!!.dismiss()
        manager.executePendingTransactions()
        Host.idleUntil { true }
    }
}
