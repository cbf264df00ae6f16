/*
 * Drives the online search screen through suggestions while typing and a search on submit or on a
 * suggestion click. It also covers video links opening the preview, shared unsupported links
 * falling back to their subject, the API-down dialog, voice input and the clear button. Each test
 * opens the screen through Host.openSearch. Results are read through the search view and the list
 * adapter.
 */
package app.ixtatra.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.ixtatra.player.dialogs.ApiErrorDialog
import app.ixtatra.player.fragments.other.DownloadFragment
import com.buhane.player.R
import config.AppConfig
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadFragmentTest {

    private lateinit var fragment: DownloadFragment
    /**
     * Getters rather than stored values, so each access finds the views of the current fragment.
     */
    private val searchView get() = fragment.requireView().findViewById<SearchView>(R.id.searchView)
    private val results get() = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!

    @After
    fun tearDown() {
        // Resets the global flag and the schedulers so other tests see the API up.
        AppConfig.isApiDown = false
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun open(args: Bundle? = null) {
        fragment = Host.openSearch(args)
    }

    /**
     * Null while no preview dialog exists; otherwise the stream URL that it was given.
     */
    private fun previewUrl() = fragment.previewDialog?.requireArguments()?.getString("PREVIEW_DIALOG_STREAM_URL")

    @Test
    fun typingSuggestsAndSubmittingSearches() {
        open()
        // Passing false only updates the query, which should fetch suggestions without running a
        // search.
        searchView.setQuery("ro", false)
        Host.idleUntil { fragment.suggestions.isNotEmpty() }
        assertEquals(
            listOf("Nova Lane - Midnight Road", "The Harbor Kids - Rolling Tide", "Mara Holt - Rolling Home"),
            fragment.suggestions
        )
        // The suggestions cursor holds one row per suggestion.
        assertEquals(3, fragment.suggestionsAdapter!!.cursor.count)

        searchView.setQuery("ro", true)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.progress).visibility)

        // Clicking suggestion 2 puts its text in the field and searches it, which yields one
        // result.
        fragment.onSuggestionClick(2)
        Host.idleUntil { results.itemCount == 1 }
        assertEquals("Mara Holt - Rolling Home", searchView.query.toString())

        searchView.setQuery("rolling", true)
        Host.idleUntil { results.itemCount == 2 }
        // Waits until the second row is laid out before clicking it; that row's preview URL is the
        // matching video's watch link.
        Host.idleUntil { fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1) != null }
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        Host.idleUntil { previewUrl() == "https://www.youtube.com/watch?v=cedar000005" }
    }

    @Test
    fun resultsArrivingAfterLeavingAreDropped() {
        // Trampoline runs io work at once on the calling thread, so the results wait on the main
        // thread before the back press. The test passes if delivering them afterwards throws
        // nothing.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        open()
        searchView.setQuery("rolling", true)
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        fragment.parentFragmentManager.executePendingTransactions()
        Host.idleUntil { true }
    }

    @Test
    fun linksOpenThePreview() {
        open()
        // Short youtu.be links and watch links with extra parameters both reduce to a plain watch
        // URL, so &t=5 is dropped.
        searchView.setQuery("https://youtu.be/aurora00002", true)
        Host.idleUntil { previewUrl() == "https://www.youtube.com/watch?v=aurora00002" }
        searchView.setQuery("https://www.youtube.com/watch?v=dune0000006&t=5", true)
        Host.idleUntil { previewUrl() == "https://www.youtube.com/watch?v=dune0000006" }
    }

    @Test
    fun unsupportedLinkSearchesTheSubjectOrFindsNothing() {
        // A link that is not a supported video page searches the S_SUBJECT text instead; with no
        // subject, a "No results" toast is shown.
        open(bundleOf("S_QUERY" to "https://example.com/song", "S_SUBJECT" to "Kai Brenner"))
        Host.idleUntil { results.itemCount == 2 }
        open(bundleOf("S_QUERY" to "https://example.com/song"))
        assertEquals("No results", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apiDownShowsDialog() {
        // With the API marked down, a link shows the error dialog and no preview is created.
        AppConfig.isApiDown = true
        open()
        searchView.setQuery("https://youtu.be/aurora00002", true)
        Host.idleUntil { fragment.childFragmentManager.findFragmentByTag("API_ERROR_DIALOG") is ApiErrorDialog }
        assertEquals(null, fragment.previewDialog)
    }

    @Test
    fun voiceResultIsSearchedAndClearEmptiesTheField() {
        open()
        fragment.requireView().findViewById<View>(R.id.voiceSearch).performClick()
        val request = shadowOf(fragment.requireActivity()).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        // Feeds the recognizer result back; only the first candidate becomes the query.
        shadowOf(fragment.requireActivity()).receiveResult(
            request, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("nova lane", "no va"))
        )
        Host.idleUntil { results.itemCount == 2 }
        assertEquals("nova lane", fragment.query)

        fragment.requireView().findViewById<View>(R.id.clearText).performClick()
        assertEquals("", searchView.query.toString())
    }
}
