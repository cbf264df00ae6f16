/*
 * Hand-written view binding for fragment_chart. bind looks up each view once in the given root, so
 * callers use the fields instead of repeated findViewById calls. The private constructor leaves
 * bind as the only way to create one.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.buhane.player.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout

/** View binding of fragment_chart. */
class FragmentChartBinding private constructor(val root: View) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val progressIndicator: LinearProgressIndicator = root.findViewById(R.id.progressIndicator)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val emptyText: TextView = root.findViewById(R.id.emptyText)

    companion object {
        fun bind(view: View) = FragmentChartBinding(view)
    }
}
