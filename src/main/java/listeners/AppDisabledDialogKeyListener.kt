package listeners

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * The back key cannot close the app-disabled dialog.
 */
object AppDisabledDialogKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent) = keyCode == KeyEvent.KEYCODE_BACK
}
