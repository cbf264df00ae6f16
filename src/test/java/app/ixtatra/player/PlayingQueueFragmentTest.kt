/*
 * Tests the playing queue screen against the service's live queue. The toolbar's up button returns
 * to the charts and restores the bottom bar, and the subtitle sums the durations still to play.
 * Moving, swiping and clearing rows update the queue and the current position.
 */
package app.ixtatra.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapters.PlayingQueueAdapter
import app.ixtatra.player.activities.MainActivity
import app.ixtatra.player.fragments.other.ChartFragment
import app.ixtatra.player.fragments.queue.PlayingQueueFragment
import app.ixtatra.player.helper.MusicPlayerRemote
import app.ixtatra.player.model.Song
import com.buhane.player.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayingQueueFragmentTest {

    @After
    fun tearDown() = stopKoin()

    private fun openQueue(activity: MainActivity): View {
        // Selecting the tab navigates to the queue, which hides the bottom bar.
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.playingQueueFragment
        Host.idleUntil { Host.shown(activity) is PlayingQueueFragment }
        return Host.shown(activity)!!.requireView()
    }

    @Test
    fun showsMovesRemovesAndClearsTheQueue() {
        val activity = Host.launch()
        val service = MusicPlayerRemote.musicService!!
        // Five songs lasting 1 to 5 minutes, with each id equal to its starting position.
        service.playingQueue.addAll((0L..4L).map {
            Song(it, "Song $it", 1, 2020, (it + 1) * 60_000, "/music/$it.m4a", 0, 0, 1, 1, "Album", 2020, "Artist", null, null)
        })
        service.position = 2

        val toolbar = openQueue(activity).findViewById<MaterialToolbar>(R.id.toolbar)
        assertFalse(activity.isBottomNavVisible())
        // The toolbar's only touchable view is its navigation button.
        toolbar.touchables.single().performClick()
        Host.idleUntil { Host.shown(activity) is ChartFragment }
        assertTrue(activity.isBottomNavVisible())

        val view = openQueue(activity)
        // With position 2, the songs after it last 4 + 5 = 9 minutes.
        assertEquals("Up next  •  9:00", view.findViewById<MaterialToolbar>(R.id.toolbar).subtitle)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(5, list.adapter!!.itemCount)
        val adapter = WrapperAdapterUtils.findWrappedAdapter(list.adapter, PlayingQueueAdapter::class.java)

        // Moving the first row to the end shifts the playing song from 2 to 1, so up next becomes
        // songs 3, 4 and 0: 4 + 5 + 1 = 10 minutes.
        adapter.onMoveItem(0, 4)
        assertEquals(listOf(1L, 2L, 3L, 4L, 0L), MusicPlayerRemote.playingQueue.map { it.id })
        assertEquals(1, MusicPlayerRemote.position)
        assertEquals("Up next  •  10:00", view.findViewById<MaterialToolbar>(R.id.toolbar).subtitle)

        // A plain holder for row 0 is enough to run the swipe action, which removes that row and
        // moves the position from 1 back to 0.
        val holder = adapter.createViewHolder(list, 0)
        adapter.onSwipeItem(holder, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction()
        assertEquals(listOf(2L, 3L, 4L, 0L), MusicPlayerRemote.playingQueue.map { it.id })
        assertEquals(0, MusicPlayerRemote.position)

        // Clearing empties the queue and returns the screen to the charts.
        view.findViewById<View>(R.id.clearQueue).performClick()
        assertTrue(MusicPlayerRemote.playingQueue.isEmpty())
        Host.idleUntil { Host.shown(activity) is ChartFragment }
    }
}
