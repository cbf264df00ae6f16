package showlisteners

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import extensions.accentColor

/**
 * Colours the dialog's buttons with the accent colour once it shows.
 */
class ShowDialogListener(private val dialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        val color = dialog.context.accentColor()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
    }
}
