package app.ixtatra.player

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import androidx.navigation.Navigation
import androidx.fragment.app.Fragment
import app.ixtatra.player.activities.MainActivity
import app.ixtatra.player.fragments.other.DownloadFragment
import app.ixtatra.player.service.MusicService
import com.buhane.player.R
import config.AppConfig
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.VideoSite

/**
 * Does the host's part of a start: runs the stand-in video site and chart service, lets
 * MainActivity bind MusicService, and launches MainActivity. An uncaught error fails the test, as it
 * ends the app on a device.
 */
object Host {
    fun launch(): MainActivity {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        AppConfig.chartUrl = VideoSite.start() + "/charts"
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.onBind(null)
        )
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleUntil { true } }
    }

    /** Launches the app and opens the online search with these arguments. */
    fun openSearch(args: Bundle? = null): DownloadFragment {
        val activity = launch()
        Navigation.findNavController(activity, R.id.navHost).navigate(R.id.downloadFragment, args)
        idleUntil { shown(activity) is DownloadFragment }
        return shown(activity) as DownloadFragment
    }

    /** The fragment that the navigation host shows. */
    fun shown(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.primaryNavigationFragment

    /** Runs the main thread's work until [done] holds, waiting for background threads between tries. */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}
