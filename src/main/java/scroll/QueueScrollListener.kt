package scroll

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.buhane.player.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * Shrinks the clear-queue button while the list scrolls down and extends it when it scrolls up.
 */
class QueueScrollListener(private val fragment: Fragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val clearQueue = fragment.view?.findViewById<ExtendedFloatingActionButton>(R.id.clearQueue) ?: return
        if (dy > 0) clearQueue.shrink() else if (dy < 0) clearQueue.extend()
    }
}
