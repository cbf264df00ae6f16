/*
 * Keeps a view clear of the system bars by padding it each time window insets arrive.
 */
package viewutil

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Pads the view by the system bars' insets. */
fun View.applyInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Top padding is left as it is.
        view.updatePadding(left = bars.left, right = bars.right, bottom = bars.bottom)
        // Returning the insets unconsumed lets child views still receive them.
        insets
    }
}
