/*
 * Exercises the start screen's chart: trending titles worldwide and per country, the top-views
 * tab, and opening an entry in the online search. It also covers a result that arrives after the
 * activity is recreated, the API-error dialog and a toast for a failed load. The expected order
 * comes from VideoSite.catalog, ranked the way the chart should rank it. Titles are read by
 * binding each adapter row by hand.
 */
package app.ixtatra.player

import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ixtatra.player.dialogs.ApiErrorDialog
import app.ixtatra.player.fragments.other.ChartFragment
import app.ixtatra.player.fragments.other.DownloadFragment
import com.buhane.player.R
import com.google.android.material.tabs.TabLayout
import config.AppConfig
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import site.VideoSite
import util.CountryUtil

@RunWith(RobolectricTestRunner::class)
class ChartFragmentTest {

    @After
    fun tearDown() {
        // Resets shared global state so later tests start worldwide, with default schedulers and
        // no API error.
        AppConfig.apiError = false
        RxJavaPlugins.reset()
        CountryUtil.countryObservable.value = "Worldwide"
        stopKoin()
    }

    private fun titles(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        // Row 0 holds the country picker, so titles start at position 1.
        return (1 until adapter.itemCount).map {
            // Binding rows directly does not depend on which rows the RecyclerView has laid out.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.title).text.toString()
        }
    }

    private fun awaitTitles(list: RecyclerView, expected: List<String>) {
        Host.idleUntil { titles(list) == expected }
    }

    /**
     * An empty country means worldwide; for example, ranked("DE") { it.views } keeps the German
     * entries and orders them by views, highest first.
     */
    private fun ranked(country: String, by: (VideoSite.Video) -> Long) =
        VideoSite.catalog.filter { country.isEmpty() || it.country == country }.sortedByDescending(by).map { it.title }

    @Test
    fun trendsAndTopViewsPerCountryOpenSearch() {
        val activity = Host.launch()
        val view = Host.shown(activity)!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        awaitTitles(list, ranked("") { it.growth })

        val picker = list.getChildAt(0) as Spinner
        // Looks the position up by its label, so the test does not depend on the order of the
        // picker's entries.
        picker.setSelection((0 until picker.count).first { picker.getItemAtPosition(it) == "Germany" })
        awaitTitles(list, ranked("DE") { it.growth })
        assertEquals("Trends: Germany", activity.supportActionBar!!.title)

        // Tab 1 switches the ranking from growth to views and keeps the chosen country.
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        awaitTitles(list, ranked("DE") { it.views })

        Host.idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the top entry; clicking it opens the search with that video's watch URL as
        // S_QUERY.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idleUntil { Host.shown(activity) is DownloadFragment }
        assertEquals(
            "https://www.youtube.com/watch?v=dune0000006",
            Host.shown(activity)!!.requireArguments().getString("S_QUERY")
        )
    }

    @Test
    fun chartArrivingAfterTheScreenIsGoneIsDropped() {
        // All io work waits on this scheduler until triggerActions, so the chart arrives only
        // after recreate has replaced the first screen. The test passes if delivering it throws
        // nothing, since Host rethrows uncaught errors.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val activity = Host.launch()
        activity.recreate()
        io.triggerActions()
        Host.idleUntil { true }
    }

    @Test
    fun apiErrorShowsDialogAndLoadsNothing() {
        // Set before launch so the chart screen sees the flag when it is created.
        AppConfig.apiError = true
        val fragment = Host.shown(Host.launch()) as ChartFragment
        assertTrue(fragment.childFragmentManager.findFragmentByTag("API_ERROR_DIALOG") is ApiErrorDialog)
        assertEquals(0, fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun failedLoadShowsToast() {
        val view = Host.shown(Host.launch())!!.requireView()
        // Points later loads at a path that the site answers with 404; only the tab change starts
        // the next load.
        AppConfig.chartUrl = VideoSite.start() + "/missing"
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Chart service answered 404", ShadowToast.getTextOfLatestToast())
    }
}
