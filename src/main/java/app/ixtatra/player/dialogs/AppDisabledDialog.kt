/*
 * Non-cancelable dialog telling the user the app is disabled, where OK opens a download URL. The
 * URL comes from the "url" argument when arguments exist, otherwise from DisabledAppInfo.url. If
 * it is still null at click time, DisabledAppInfo.defaultUrl is used.
 */
package app.ixtatra.player.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.buhane.player.R
import config.DisabledAppInfo
import listeners.AppDisabledDialogKeyListener
import util.openUrl

class AppDisabledDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var downloadUrl: String? = DisabledAppInfo.url
        // When arguments exist but lack "url", getString returns null, so the default URL is used
        // rather than DisabledAppInfo.url.
        if (arguments != null) {
            downloadUrl = requireArguments().getString("url")
        }

        return MaterialDialog(requireContext()).apply {
            title(android.R.string.dialog_alert_title)
            message(
                text = requireActivity().getString(
                    R.string.app_disabled_dialog_content,
                    requireActivity().getString(R.string.app_name)
                )
            )
            positiveButton(android.R.string.ok) {
                if (downloadUrl == null) {
                    downloadUrl = DisabledAppInfo.defaultUrl
                }
                this@AppDisabledDialog.openUrl(downloadUrl!!)
            }
            // Auto-dismiss is off, so tapping OK opens the URL and leaves the dialog showing.
            noAutoDismiss()
            cancelable(false)
            // DialogFragment applies its own flag to the dialog after onCreateDialog
            this@AppDisabledDialog.isCancelable = false
            setOnKeyListener(AppDisabledDialogKeyListener)
        }
    }

    companion object AppDisabledDialogCompanion
}
