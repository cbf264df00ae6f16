/*
 * Hand-written view binding for fragment_playing_queue, nested in three levels: the root, the app
 * bar wrapper and an optional content frame. Each lookup happens once, and bind is the only way to
 * create one.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.buhane.player.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** View binding of fragment_playing_queue; its app bar is bound as [AppBar]. */
class FragmentPlayingQueueBinding private constructor(val root: View) {
    /**
     * The field named appBarLayout holds the AppBar wrapper; the raw layout is appBarLayout.root.
     */
    val appBarLayout = AppBar(root.findViewById(R.id.appBarLayout))
    val clearQueue: ExtendedFloatingActionButton = root.findViewById(R.id.clearQueue)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    class AppBar(val root: AppBarLayout) {
        // toolbar is searched only inside the app bar.
        val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
        // Without a frameLayout id inside the app bar, contentBinding is null.
        val contentBinding: Content? = root.findViewById<FrameLayout>(R.id.frameLayout)?.let { Content(it) }
    }

    class Content(val frameLayout: FrameLayout)

    companion object {
        fun bind(view: View) = FragmentPlayingQueueBinding(view)
    }
}
