/*
 * Runs an online search screen. Typed text is turned into suggestions, submitted text either opens
 * a preview dialog for a recognised link or runs a search on NewPipe service 0, and the results
 * are shown in a list with native ads mixed in. `query` is the shared state: the search box, the
 * voice result, the suggestions, list clicks and the arguments all write it before
 * `handleSearchInput` or `search` reads it. Banner and native ads load only when `AppConfig`
 * enables them. The view binding is valid only between `onViewCreated` and `onDestroyView`.
 */
package app.ixtatra.player.fragments.other

import adapter.SearchAdapter
import adapter.SuggestionsAdapter

import android.app.SearchManager
import android.content.Intent
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.BaseColumns
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import app.ixtatra.player.dialogs.ApiErrorDialog
import app.ixtatra.player.extensions.applyAccentColor
import app.ixtatra.player.extensions.hideKeyboard
import app.ixtatra.player.extensions.showKeyboard
import app.ixtatra.player.fragments.base.AbsMainActivityFragment
import app.ixtatra.player.fragments.preview.PreviewDialogFragment

import com.buhane.player.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.transition.MaterialFadeThrough

import config.AppConfig

import databinding.FragmentDownloadBinding

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page

import util.FragmentUtil
import util.UrlUtils

class DownloadFragment : AbsMainActivityFragment(R.layout.fragment_download), SearchView.OnQueryTextListener,
    SearchView.OnSuggestionListener {

    /**
     * Next-page token from the last successful search, taken from the initial page's `nextPage`.
     */
    var page: Page? = null

    /**
     * Mirrors the state last passed to `setLoadingIndicator`.
     */
    var isLoading = false
    var previewDialog: PreviewDialogFragment? = null
    private var _binding: FragmentDownloadBinding? = null
    /**
     * Throws if read outside the view lifecycle, since `_binding` is set in `onViewCreated` and
     * cleared in `onDestroyView`.
     */
    private val binding get() = _binding!!
    lateinit var searchAdapter: SearchAdapter
    var suggestionsAdapter: SuggestionsAdapter? = null
    var query: String? = null
    /**
     * Kept in the same order as the suggestion cursor rows, so a clicked row position indexes
     * straight into this list.
     */
    val suggestions = ArrayList<String>()
    /**
     * The list given to the search adapter: result items with `NativeAd` objects inserted between
     * them by `insertAds`.
     */
    val itemsWithAds = ArrayList<Any>()
    /**
     * Pool of loaded native ads, capped at 30 by `loadNativeAd` and destroyed in `onDestroy`.
     */
    val nativeAds = ArrayList<NativeAd>()

    /**
     * Last banner load time in milliseconds, keyed by view id, used to throttle banner reloads for
     * this fragment instance.
     */
    val lastAdLoadTimes = SparseArray<Long>()
    /**
     * Holds the search subscriptions so `onDestroyView` can cancel them before the binding they
     * update goes away.
     */
    private val searchDisposables = CompositeDisposable()

    /**
     * Registered while the fragment is being initialized, as the Activity Result API requires. The
     * first recognised phrase becomes the query and is submitted, which goes through
     * `onQueryTextSubmit`.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
            val speechListResult : ArrayList<String>? = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (speechListResult != null && speechListResult.isNotEmpty()) {
                query = speechListResult[0]
                binding.searchView.setQuery(speechListResult[0], true)
            }
        }

    /**
     * Hides the keyboard on every submit but searches only for at least three characters, so "ab"
     * is ignored. Returning true tells `SearchView` the submit is handled.
     */
    override fun onQueryTextSubmit(text: String?): Boolean {
        binding.searchView.hideKeyboard()
        if (text != null && text.length > 2) {
            search(text)
        }
        return true
    }

    override fun onSuggestionClick(position: Int): Boolean {
        // Submitting the clicked suggestion runs the normal `onQueryTextSubmit` path.
        binding.searchView.setQuery(suggestions[position], true)
        return true
    }

    override fun onSuggestionSelect(position: Int) = false

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {

    }

    override fun onDestroyOptionsMenu() {
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    /**
     * Non-empty text fetches suggestions. Cleared text brings back the voice button and hides the
     * clear button with an animated transition. Any exception is swallowed.
     */
    override fun onQueryTextChange(text: String?): Boolean {
        try {
            if (text != null && text.isNotEmpty()) {
                fetchSuggestions(text)
            } else {
                TransitionManager.beginDelayedTransition(binding.appBarLayout, null)
                binding.voiceSearch.visibility = View.VISIBLE
                binding.clearText.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Stores the text as the query, toggles the voice and clear buttons, and then fetches
     * suggestions on the IO scheduler. Results are delivered on the main thread.
     */
    fun fetchSuggestions(text: String?) {
        query = text
        if (text != null) {
            binding.voiceSearch.visibility = if (text.isNotEmpty()) View.GONE else View.VISIBLE
            binding.clearText.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
            Single.fromCallable { NewPipe.getService(0).suggestionExtractor.suggestionList(text) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .debounce(50, TimeUnit.MILLISECONDS)
                .subscribe({ items ->
                    if (items != null) {
                        // Replaces the old suggestions rather than appending, so cursor row
                        // positions keep matching list indices.
                        suggestions.clear()
                        suggestions.addAll(items)
                        // A cursor for `SearchView` suggestions needs an `_ID` column, and
                        // `SUGGEST_COLUMN_TEXT_1` holds the shown text. Each row is (index,
                        // suggestion).
                        val cursor = MatrixCursor(arrayOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1))
                        suggestions.forEachIndexed { index, item -> cursor.addRow(arrayOf(index, item)) }
                        suggestionsAdapter?.changeCursor(cursor)
                    }
                }, {
                    // failed suggestion lookups are ignored
                })
        }
    }

    /**
     * Sends the current query one of three ways. A supported or YouTube link opens a preview while
     * `AppConfig.isApiDown` is false, or shows the API error dialog when it is true. Any other
     * link falls back to the `S_SUBJECT` argument. Plain text becomes a search. A null query
     * throws, and the catch below swallows that like every other exception.
     */
    fun handleSearchInput() {
        try {
            val isSupported = UrlUtils.isSupportedUrl(query!!)
            val isYouTube = UrlUtils.isYouTubeUrl(query!!)
            var id: String? = null
            if (!isSupported && !isYouTube) {
                // For an unrecognised link, a non-link `S_SUBJECT` argument is searched instead.
                // Otherwise the user only gets a "no results" toast.
                if (UrlUtils.isUrl(query)) {
                    val subject = arguments?.getString("S_SUBJECT")
                    if (!subject.isNullOrEmpty() && !UrlUtils.isUrl(subject)) {
                        search(subject)
                    } else {
                        Toast.makeText(requireContext(), R.string.no_results, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // This text is neither a supported link, a YouTube link nor any URL, so
                    // `search` takes its network branch rather than calling back here.
                    search(query!!)
                }
            } else if (!AppConfig.isApiDown) {
                var url: String? = query
                if (isYouTube) {
                    if (!TextUtils.isEmpty(url!!)) {
                        // Takes the text after markers such as `watch?v=`, `embed/` or `youtu.be/`
                        // (plain or percent-encoded), up to the first `#`, `&`, `?` or newline.
                        val pattern: Pattern = Pattern.compile(
                            "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*"
                        )
                        val matcher: Matcher = pattern.matcher(url)
                        if (matcher.find()) id = matcher.group()
                    }
                    if (!TextUtils.isEmpty(id)) {
                        url = "https://www.youtube.com/watch?v=$id"
                    }
                }

                if (url != null) {
                    query = url

                    // Only one preview is open at a time, so the previous dialog is dismissed
                    // before a new one is shown.
                    previewDialog?.dismiss()
                    previewDialog = PreviewDialogFragment().apply {
                        arguments = bundleOf(
                            "PREVIEW_DIALOG_STREAM_URL" to url,
                        )
                    }
                    previewDialog?.show(
                        requireActivity().supportFragmentManager,
                        PreviewDialogFragment::class.simpleName
                    )
                }
            } else {
                ApiErrorDialog().show(childFragmentManager, "API_ERROR_DIALOG")
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Native ads hold resources until `destroy` is called, so the pool is released here and
        // emptied.
        nativeAds.forEach { ad -> ad.destroy() }
        nativeAds.clear()
    }

    override fun onDestroyView() {
        binding.searchView.hideKeyboard()
        // `clear` disposes pending searches but leaves the container usable for the next view
        // created by this fragment.
        searchDisposables.clear()
        super.onDestroyView()
        // Cleared after `super` and after the keyboard call, because both of those still use the
        // binding.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        binding.searchView.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        if (main().isBottomNavVisible()) {
            // When the bottom navigation is visible, a bottom margin of its height keeps the last
            // result from sitting under it.
            binding.recyclerView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = FragmentUtil.dimensionPixelSize(this@DownloadFragment, R.dimen.bottom_nav_height)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both transitions target the root view and are held back below until the first layout is
        // done.
        enterTransition = MaterialFadeThrough().addTarget(view)
        reenterTransition = MaterialFadeThrough().addTarget(view)

        _binding = FragmentDownloadBinding.bind(view)

        // Setup toolbar
        main().setSupportActionBar(binding.toolbar)

        if (arguments != null) {
            // A non-empty `S_QUERY` argument is handled right away, whether it is a link or plain
            // text.
            val argQuery = arguments?.getString("S_QUERY")
            if (argQuery != null && !TextUtils.isEmpty(argQuery)) {
                query = argQuery
                handleSearchInput()
            }
        }

        binding.toolbar.setNavigationOnClickListener {
            // Close the app if we are in navigation mode
            if (main().isBottomNavVisible()) {
                // With bottom navigation showing, this screen is a top-level destination, so the
                // navigation button closes the whole task instead of going back.
                requireActivity().finishAffinity()
                return@setNavigationOnClickListener
            }
            main().onBackPressedDispatcher.onBackPressed()
        }

        searchAdapter = SearchAdapter(requireActivity(), emptyList()).also {
            // Tapping a result handles its URL the same way as a pasted link.
            it.setItemClickListener { url: String ->
                query = url
                handleSearchInput()
            }
        }

        binding.recyclerView.run {
            layoutManager =
                LinearLayoutManager(requireContext())
            adapter = searchAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                }
            })
        }

        suggestionsAdapter = SuggestionsAdapter(this.requireContext())
        binding.searchView.setSuggestionsAdapter(suggestionsAdapter)
        binding.searchView.setQuery(query, false)
        binding.searchView.setOnQueryTextListener(this)
        binding.searchView.setOnSuggestionListener(this)
        binding.searchView.post {
            binding.searchView.requestFocus()
        }

        binding.searchView.setIconifiedByDefault(false)
        // The built-in close button is disabled and hidden. The `clearText` view below takes its
        // place.
        binding.searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).apply {
            isEnabled = false
            visibility = View.GONE
        }
        binding.searchView.setQueryHint(getString(R.string.action_search_online))

        val id = binding.toolbar.id

        if (AppConfig.isAdsEnabled()) {
            // A missing entry defaults to -1, so the first load goes ahead unless the reload
            // interval exceeds the current epoch time.
            val lastLoadTime = lastAdLoadTimes[id, -1L]
            val currentTime = System.currentTimeMillis()

            // Reload the banner only when the last request is older than the reload interval
            if (currentTime - lastLoadTime > AppConfig.Ads.reloadInterval) {
                val adRequest = AdRequest.Builder().build()
                binding.bannerAdView.loadAd(adRequest)

                // The listener only hides the banner when loading fails, so a failed banner takes
                // up no space.
                binding.bannerAdView.setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        binding.bannerAdView.visibility = View.GONE
                    }
                })

                // The time is recorded when the request is made, not when it succeeds, so a failed
                // load still waits out the interval.
                lastAdLoadTimes.put(
                    id,
                    System.currentTimeMillis()
                )
            }
        }

        loadNativeAd()

        binding.voiceSearch.setOnClickListener {
            activityResultLauncher.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.action_search_online))
            })
        }

        binding.clearText.setOnClickListener {
            // Submitting empty text does not search, because of the length check in
            // `onQueryTextSubmit`. The resulting text change restores the voice button.
            binding.searchView.setQuery("", true)
        }

        binding.keyboardPopup.let {
            it.applyAccentColor()
            it.setOnClickListener {
                binding.searchView.requestFocus()
                // Focus alone does not open the keyboard, so it is shown explicitly on the search
                // view's inner text field.
                binding.searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).showKeyboard()

            }
        }

        if (null != savedInstanceState) {
            query = savedInstanceState.getString("query")
        }

        // postpone the transition animation until the views have been laid out
        postponeEnterTransition()
        // Starts the postponed enter transition just before the first draw, once the views have
        // been measured.
        OneShotPreDrawListener.add(view, PostponedTransitionStarter(view, this@DownloadFragment))
        KeyboardVisibilityEvent.setEventListener(requireActivity(), viewLifecycleOwner,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    // Any keyboard open or close moves focus to the results list.
                    binding.recyclerView.requestFocus()
                }
            })

        binding.searchView.setOnQueryTextFocusChangeListener { view : View, hasFocus : Boolean ->
            if (!hasFocus) {
                view.hideKeyboard()
            }
        }

        binding.appBarLayout.setStatusBarForeground(MaterialShapeDrawable.createWithElevationOverlay(requireContext(), 0F))
        binding.searchView.apply {
            showKeyboard()
        }
    }

    /**
     * Makes one native ad request per call while the pool holds fewer than 30 ads. Each loaded ad
     * is appended to the pool, and later searches can draw on it.
     */
    fun loadNativeAd() {
        if (AppConfig.isAdsEnabled() && nativeAds.size < 30) {
            val adLoader = AdLoader.Builder(requireContext(), getString(R.string.google_ads_native_unit))
                .forNativeAd { ad ->
                    nativeAds.add(ad)
                }
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Link-like text is handed back to `handleSearchInput`. Other text hides the empty view, shows
     * the progress bar and fetches the first result page on the IO scheduler.
     */
    fun search(text: String) {
        query = text
        if (UrlUtils.isSupportedUrl(text) || UrlUtils.isYouTubeUrl(text) || UrlUtils.isUrl(text)) {
            handleSearchInput()
        } else {
            binding.empty.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE

            searchDisposables.add(Single.fromCallable { NewPipe.getService(0).getSearchExtractor(text).apply { fetchPage() }.initialPage }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    page = result.nextPage
                    setLoadingIndicator(false)
                    binding.progress.isVisible = false
                    // Copies the items into `itemsWithAds` before inserting ads, so the
                    // extractor's own list is never modified.
                    if (result.items.isNotEmpty()) {
                        binding.empty.isVisible = false
                        binding.recyclerView.isVisible = true

                        itemsWithAds.clear()
                        itemsWithAds.addAll(result.items)

                        insertAds(itemsWithAds)
                        searchAdapter.swapAllDataSet(itemsWithAds)
                    } else {
                        binding.empty.setText(R.string.no_results)
                        binding.empty.isVisible = true
                        binding.recyclerView.isVisible = false
                    }
                }, {
                    // Shows the error message when there is one. Otherwise the empty view just
                    // becomes visible with whatever text it last held.
                    binding.empty.let { empty ->
                        it.message?.let { msg ->
                            empty.text = msg
                        }
                        empty.visibility = View.VISIBLE
                    }
                    binding.progress.isVisible = false
                    setLoadingIndicator(false)
                }))
        }
    }

    /**
     * Inserts a randomly chosen pooled ad at index 4 and then every fifth index of the growing
     * list. A 10-item list gets ads at indices 4 and 9: after the second insert it has 12 items,
     * so index 14 ends the loop. Lists with fewer than five items get no ads.
     */
    fun insertAds(list: ArrayList<Any>) {
        if (nativeAds.isEmpty()) {
            return
        }
        if (list.size < 2) {
            return
        }

        var i = 4
        while (i < list.size) {
            val item: Any = nativeAds[Random().nextInt(nativeAds.size)]
            list.add(i, item)
            i += 5
        }
    }

    /**
     * Shows or hides the lower progress view used for loading more results and records the state
     * in `isLoading`.
     */
    fun setLoadingIndicator(loading: Boolean) {
        if (loading) {
            binding.moreProgress.visibility = View.VISIBLE
        } else {
            binding.moreProgress.visibility = View.GONE
        }
        isLoading = loading
    }

    companion object {
        const val NO_SELECTION = 0
    }

    /**
     * Runnable passed to `OneShotPreDrawListener`, which starts the fragment's postponed enter
     * transition.
     */
    class PostponedTransitionStarter(
        view: View,
        private val fragment: DownloadFragment
    ) : Runnable {

        override fun run() {
            fragment.startPostponedEnterTransition()
        }
    }
}
