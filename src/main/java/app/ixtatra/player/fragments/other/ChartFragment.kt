/*
 * Shows a two-tab chart list, where tab 0 holds trends and tab 1 holds top views for the chosen
 * country. The data is fetched on an RxJava io thread and handed to populateList on the main
 * thread, which adds a worldwide header and mixes in native ads. Both tab selection and country
 * changes call refreshTrends and refreshTopViews, and each of these returns unless its own tab is
 * selected. Pending subscriptions are kept in one CompositeDisposable and loaded ads in a list,
 * and onDestroy releases both.
 */
package app.ixtatra.player.fragments.other

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.view.doOnPreDraw
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import adapter.ChartAdapter
import api.ChartApi
import app.ixtatra.player.dialogs.ApiErrorDialog
import app.ixtatra.player.fragments.base.AbsMainActivityFragment
import chart.ChartFragmentArgs
import config.AppConfig
import databinding.FragmentChartBinding

import com.buhane.player.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.tabs.TabLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Locale
import java.util.Random

import util.AdUtil
import util.CountryUtil
import util.PreferenceUtil

class ChartFragment : AbsMainActivityFragment(R.layout.fragment_chart) {

    private val args: ChartFragmentArgs by navArgs()
    private var binding: FragmentChartBinding? = null
    private lateinit var adapter: ChartAdapter
    /**
     * Starts from the stored preference, and null means none is stored; onViewCreated replaces
     * null with the worldwide label and saves it.
     */
    private var country: String? = PreferenceUtil.defaultCountry
    /**
     * Records which chart was refreshed last, so a country change reloads that same chart.
     */
    private var trendsSelected = false
    /**
     * Ads pile up across loads, capped at 30 by loadNativeAds, and are destroyed in onDestroy.
     */
    private val nativeAds = ArrayList<NativeAd>()
    private val disposables = CompositeDisposable()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentChartBinding.bind(view)

        // Holds the enter transition until the first pre-draw, so it runs after the view is laid
        // out.
        postponeEnterTransition()

        view.doOnPreDraw {
            startPostponedEnterTransition()
        }

        mainActivity.setSupportActionBar(binding!!.toolbar)
        
        // Any tab selection clears the list and shows progress, then calls both refresh methods,
        // and only the one matching the selected position goes on to load.
        binding!!.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                binding!!.progressIndicator.show()
                adapter.submitList(emptyList())
                refreshTrends()
                refreshTopViews()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            
            }

        })

        loadNativeAds()

        // Maps each code's display name in the device locale to its code, for example code "FR" to
        // its localized country name, while the worldwide label maps to an empty code.
        val codes = resources.getStringArray(R.array.country_codes)
        val countries = HashMap<String, String>()
        CountryUtil.countryCodes.put(getString(R.string.worldwide), "")
        for (code in codes) {
            val countryName = Locale("", code).displayCountry
            countries[countryName] = code
        }
        CountryUtil.countryCodes.putAll(countries)

        if (country == null) {
            country = getString(R.string.worldwide)
            PreferenceUtil.defaultCountry = country!!
        }

        adapter = ChartAdapter(
            requireActivity(),
            emptyList(),
        )

        binding!!.recyclerView.apply {
            adapter = this@ChartFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // With the API error flag set, no country observer is registered and both load methods
        // return at once, so only the error text and dialog appear.
        if (AppConfig.apiError) {
            binding!!.emptyText.text = getString(R.string.external_api_error)
            ApiErrorDialog().show(childFragmentManager, "API_ERROR_DIALOG")
        } else {
            binding!!.emptyText.text = getString(R.string.no_results)
            // The observer is bound to the view lifecycle and reloads only the chart that was
            // refreshed last.
            CountryUtil.countryObservable.observe(viewLifecycleOwner) { country ->
                this.country = country
                if (trendsSelected) refreshTrends()
                else refreshTopViews()
            }
        }

        // Initial load, in which only the refresh for the currently selected tab gets past its
        // guard.
        refreshTrends()
        refreshTopViews()
    }

    private fun refreshTrends() {
        if (binding!!.tabLayout.selectedTabPosition != 0) return
        trendsSelected = true
        binding!!.toolbar.title = getString(R.string.trends_title, country)
        // Relies on country having been made non-null earlier in onViewCreated or by the observer.
        loadTrends(CountryUtil.getCountryCode(country!!))
    }

    private fun refreshTopViews() {
        if (binding!!.tabLayout.selectedTabPosition != 1) return
        trendsSelected = false
        binding!!.toolbar.title = getString(R.string.top_views_title, country)
        loadTopViews(CountryUtil.getCountryCode(country!!))
    }

    private fun loadTrends(code: String?) {
        if (AppConfig.apiError) return
        // The blocking API call runs on the io scheduler, and its result reaches populateList on
        // the main thread, while a failure shows its exception message in a toast.
        disposables.add(Single.fromCallable { ChartApi.getTrends(code) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { populateList(this@ChartFragment, it) },
                    {
                        Handler(Looper.getMainLooper())
                            .post { Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show() }
                    }))
    }

    private fun loadTopViews(code: String?) {
        if (AppConfig.apiError) return
        disposables.add(Single.fromCallable { ChartApi.getTopViews(code) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    { populateList(this@ChartFragment, it) },
                    {
                        Handler(Looper.getMainLooper())
                            .post { Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show() }
                    }))
    }

    private fun loadNativeAds() {
        // Each call requests one ad, which is appended when it arrives later, so ads requested
        // during one populateList call only show up in later lists.
        if (!AppConfig.showAds() || nativeAds.size >= 30) return
        AdLoader.Builder(
            requireContext(),
            getString(R.string.google_ads_native_unit)
        )
            .forNativeAd { ad: NativeAd ->
                nativeAds.add(ad)
            }
            .build()
            .loadAd(AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending chart results from being delivered after the fragment is
        // destroyed.
        disposables.dispose()
        for (nativeAd in nativeAds) {
            nativeAd.destroy()
        }
        nativeAds.clear()
    }

    companion object {
        @JvmStatic
        private fun populateList(fragment: ChartFragment, data: ArrayList<Any>) {
            fragment.binding!!.progressIndicator.hide()
            val items: ArrayList<Any> = ArrayList()
            items.add(fragment.getString(R.string.worldwide))
            items.addAll(data)

            if (AppConfig.showAds() && !AdUtil.isAdFree(data)) {
                // Asks for one more ad so that later lists have a larger pool to choose from.
                fragment.loadNativeAds()
                // Place a random loaded native ad at every fifth position
                if (fragment.nativeAds.isNotEmpty() && items.size >= 2) {
                    // Each insert grows the list, so the positions are 4, 9, 14 and so on. For
                    // example, 10 data items give a size of 11, an ad at 4 makes it 12, an ad at 9
                    // makes it 13, and i reaching 14 stops the loop.
                    var i = 4
                    while (i < items.size) {
                        val ad =
                            fragment.nativeAds[Random().nextInt(fragment.nativeAds.size)]
                        items.add(i, ad)
                        i += 5
                    }
                }
            }

            fragment.adapter.submitList(items)
        }

        const val DEFAULT_INDEX = 0
    }
}
