/*
 * Feeds a RecyclerView whose list mixes ChartInfo entries with any other object, and each
 * non-ChartInfo object is shown as a country spinner. Chart rows are bound from item_list. A click
 * on one navigates to downloadFragment, passing an S_QUERY watch URL built from the entry's id.
 * The spinner reads and writes PreferenceUtil.defaultCountry and publishes a change through
 * CountryUtil.countryObservable, which leaves any reload to whoever observes it.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.ixtatra.player.stream.chart.ChartInfo
import com.buhane.player.R
import util.CountryUtil
import util.PreferenceUtil

/**
 * Row 0 picks the chart's country; the other rows are chart entries, which open the online search.
 */
class ChartAdapter(
    private val activity: FragmentActivity,
    private var items: List<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaces the list wholesale and redraws every row; there is no diffing, so each visible row
     * is bound again.
     */
    fun submitList(items: List<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Anything that is not a ChartInfo counts as the country row, whatever its actual type.
     */
    override fun getItemViewType(position: Int) = if (items[position] is ChartInfo) CHART else COUNTRY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == CHART) {
            object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_list, parent, false)) {}
        } else {
            // The spinner is created in code with no layout file, so it gets RecyclerView's
            // default layout params.
            object : RecyclerView.ViewHolder(Spinner(activity)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is ChartInfo) {
            holder.itemView.findViewById<TextView>(R.id.title).text = item.title
            holder.itemView.findViewById<TextView>(R.id.text).text = item.artists.joinToString()
            holder.itemView.findViewById<TextView>(R.id.info).text = item.duration
            holder.itemView.setOnClickListener {
                it.findNavController().navigate(
                    R.id.downloadFragment, bundleOf("S_QUERY" to "https://www.youtube.com/watch?v=${item.id}")
                )
            }
        } else {
            bindCountryPicker(holder.itemView as Spinner)
        }
    }

    /**
     * Rebuilds the spinner's choices on every bind: Worldwide comes first, then the other country
     * keys sorted. For example, a stored "France" at index 7 selects 7, while a stored name
     * missing from the list gives -1, which is coerced to 0, Worldwide.
     */
    private fun bindCountryPicker(spinner: Spinner) {
        val worldwide = activity.getString(R.string.worldwide)
        val countries = listOf(worldwide) + CountryUtil.countryCodes.keys.filter { it != worldwide }.sorted()
        // The listener is detached while the adapter and selection are set, so restoring the
        // stored country is not handled as a user's choice.
        spinner.onItemSelectedListener = null
        spinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, countries)
        spinner.setSelection(countries.indexOf(PreferenceUtil.defaultCountry).coerceAtLeast(0), false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val country = countries[position]
                // Choosing the stored country again writes nothing, and that includes a selection
                // callback the spinner may send on layout.
                if (country == PreferenceUtil.defaultCountry) return
                PreferenceUtil.defaultCountry = country
                CountryUtil.countryObservable.value = country
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // The picker always holds a country
            }
        }
    }

    companion object {
        private const val COUNTRY = 0
        private const val CHART = 1
    }
}
