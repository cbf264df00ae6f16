/*
 * Hand-written view binding for fragment_download. Each field is looked up once in the given root
 * when bind runs, and the private constructor leaves bind as the only way in. Callers then reach
 * the search bar, result list, progress bars and banner through these fields rather than searching
 * the tree again.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.buhane.player.R
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** View binding of fragment_download. */
class FragmentDownloadBinding private constructor(val root: View) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    /**
     * This is the androidx SearchView, not the platform one.
     */
    val searchView: SearchView = root.findViewById(R.id.searchView)
    val voiceSearch: Button = root.findViewById(R.id.voiceSearch)
    val clearText: Button = root.findViewById(R.id.clearText)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val empty: TextView = root.findViewById(R.id.empty)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val moreProgress: ProgressBar = root.findViewById(R.id.moreProgress)
    /**
     * A Google Mobile Ads banner view; when and how often it loads is decided by the callers.
     */
    val bannerAdView: AdView = root.findViewById(R.id.bannerAdView)
    val keyboardPopup: ExtendedFloatingActionButton = root.findViewById(R.id.keyboardPopup)

    companion object {
        fun bind(view: View) = FragmentDownloadBinding(view)
    }
}
