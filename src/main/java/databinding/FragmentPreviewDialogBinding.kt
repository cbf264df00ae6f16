/*
 * Hand-written view binding for fragment_preview_dialog: bind looks up the sheet, both buttons and
 * the progress bar once, and the private constructor leaves bind as the only way in.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.buhane.player.R
import com.google.android.material.progressindicator.LinearProgressIndicator

/** View binding of fragment_preview_dialog. */
class FragmentPreviewDialogBinding private constructor(val root: View) {
    val bottomSheet: LinearLayout = root.findViewById(R.id.bottomSheet)
    val startButton: Button = root.findViewById(R.id.startButton)
    val stopButton: Button = root.findViewById(R.id.stopButton)
    val progressIndicator: LinearProgressIndicator = root.findViewById(R.id.progressIndicator)

    companion object {
        fun bind(view: View) = FragmentPreviewDialogBinding(view)
    }
}
