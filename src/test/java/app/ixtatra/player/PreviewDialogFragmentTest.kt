package app.ixtatra.player

import androidx.core.os.bundleOf
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import site.VideoSite
import storage.StorageUtil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewDialogFragmentTest {

    @After
    fun tearDown() = stopKoin()

    private fun searchLink(url: String) = Host.openSearch(bundleOf("S_QUERY" to url))

    @Test
    fun downloadsTheAudioIntoTheDownloadFolder() {
        val preview = searchLink("https://www.youtube.com/watch?v=cedar000004").previewDialog!!
        val file = File(StorageUtil.downloadDir(), "Mara_Holt_Rainy_Sunday_muzzik.m4a")
        Host.idleUntil { ShadowMediaScannerConnection.getSavedPaths().contains(file.absolutePath) }
        assertArrayEquals(VideoSite.audio("cedar000004"), file.readBytes())
        assertFalse(preview.isAdded)
    }

    @Test
    fun unknownVideoShowsExtractorError() {
        searchLink("https://www.youtube.com/watch?v=unknown0000")
        Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not read this video", ShadowToast.getTextOfLatestToast())
    }
}
