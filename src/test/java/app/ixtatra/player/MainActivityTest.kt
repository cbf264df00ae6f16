/*
 * Checks how MainActivity starts. A plain launch shows the charts with the bottom bar and a bound
 * music service. A shared text intent opens the online search with the text as its query and the
 * subject passed along.
 */
package app.ixtatra.player

import android.content.Intent
import app.ixtatra.player.activities.MainActivity
import app.ixtatra.player.fragments.other.ChartFragment
import app.ixtatra.player.fragments.other.DownloadFragment
import app.ixtatra.player.helper.MusicPlayerRemote
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: also the README's example of launching the app. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun startsOnChartsWithBottomBarAndService() {
        val activity = Host.launch()
        assertTrue(Host.shown(activity) is ChartFragment)
        assertTrue(activity.isBottomNavVisible())
        assertNotNull(MusicPlayerRemote.musicService)
    }

    @Test
    fun sharedTextOpensOnlineSearch() {
        Host.launch()
        val shared = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "rolling").putExtra(Intent.EXTRA_SUBJECT, "Rolling songs")
        // A second activity is built with the share intent after Host.launch has set up the
        // service binding.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shared).setup().get()
        Host.idleUntil { Host.shown(activity) is DownloadFragment }
        val fragment = Host.shown(activity) as DownloadFragment
        // The shared text and subject arrive as the search screen's S_QUERY and S_SUBJECT
        // arguments.
        assertEquals("rolling", fragment.requireArguments().getString("S_QUERY"))
        assertEquals("Rolling songs", fragment.requireArguments().getString("S_SUBJECT"))
    }
}
