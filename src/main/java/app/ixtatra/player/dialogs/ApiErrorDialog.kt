/*
 * Alert dialog reporting an external API error, with an OK button that dismisses the fragment.
 */
package app.ixtatra.player.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.buhane.player.R
import listeners.ApiErrorDialogKeyListener

class ApiErrorDialog : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialDialog(requireContext()).apply {
            title(android.R.string.dialog_alert_title)
            message(text = requireActivity().getString(R.string.external_api_error))
            positiveButton(android.R.string.ok, click = { this@ApiErrorDialog.dismiss() })
            // With auto-dismiss off, the click lambda's dismiss() closes it, and going through the
            // fragment removes the fragment as well as the dialog.
            noAutoDismiss()
            cancelable(true)
            setOnKeyListener(ApiErrorDialogKeyListener)
        }
    }
}
