/*
 * Once the media scanner finishes a file, shows a short toast on the activity's UI thread naming
 * the saved song; nothing is shown when the activity is null.
 */
package media

import android.app.Activity
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import com.buhane.player.R

/**
 * Tells the user that the scanned song is saved.
 */
class ScanCompletedCallback(
    private val activity: Activity?,
    private val name: String
) : MediaScannerConnection.OnScanCompletedListener {

    /**
     * The path and uri are ignored; only the name given at construction appears in the message.
     */
    override fun onScanCompleted(path: String?, uri: Uri?) {
        activity?.runOnUiThread {
            Toast.makeText(activity, activity.getString(R.string.saved, name), Toast.LENGTH_SHORT).show()
        }
    }
}
