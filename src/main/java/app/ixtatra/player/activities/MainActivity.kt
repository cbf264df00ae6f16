/*
 * Hosts the navigation graph under a bottom navigation bar and keeps MusicService bound for the
 * activity's lifetime. The binding stores the service in MusicPlayerRemote, which the adapters and
 * fragments use to reach the queue. Shared plain text opens downloadFragment with the same S_QUERY
 * key that chart rows use.
 */
package app.ixtatra.player.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.ixtatra.player.helper.MusicPlayerRemote
import app.ixtatra.player.service.MusicService
import com.buhane.player.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var bottomNav: BottomNavigationView
    private lateinit var navController: NavController

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The cast holds because MusicService's onBind returns a MusicBinder.
            MusicPlayerRemote.musicService = (binder as MusicService.MusicBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            MusicPlayerRemote.musicService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNav = findViewById(R.id.bottomNav)
        navController = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController
        bottomNav.setOnItemSelectedListener {
            // popUpTo chartFragment clears the back stack above it, so switching tabs doesn't pile
            // up destinations, and back leads to the chart screen.
            navController.navigate(it.itemId, null, navOptions { popUpTo(R.id.chartFragment) {} })
            true
        }
        // Keeps the checked tab in step when navigation comes from elsewhere, such as back or the
        // share intent; destinations without a menu item change nothing.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            bottomNav.menu.findItem(destination.id)?.isChecked = true
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbind happens
        // in onDestroy.
        bindService(Intent(this, MusicService::class.java), serviceConnection, BIND_AUTO_CREATE)
        // Text shared to the app is searched online
        if (savedInstanceState == null && intent.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            // Runs only on first creation, so a restored activity doesn't navigate again. Either
            // extra may be null.
            navController.navigate(
                R.id.downloadFragment, bundleOf(
                    "S_QUERY" to intent.getStringExtra(Intent.EXTRA_TEXT),
                    "S_SUBJECT" to intent.getStringExtra(Intent.EXTRA_SUBJECT)
                )
            )
        }
    }

    override fun onDestroy() {
        unbindService(serviceConnection)
        super.onDestroy()
    }

    fun isBottomNavVisible() = bottomNav.isVisible

    /**
     * Makes the bottom navigation bar visible, whatever the name says.
     */
    fun showBottomSheet() {
        bottomNav.isVisible = true
    }

    fun hideBottomSheet() {
        bottomNav.isVisible = false
    }
}
