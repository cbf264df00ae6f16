package util

import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

/**
 * The app's own fragment helpers.
 */
object FragmentUtil {
    /** A material dialog builder with the given title. */
    @JvmStatic
    fun materialDialog(fragment: Fragment, @StringRes titleRes: Int): MaterialAlertDialogBuilder =
        MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(titleRes)

    /** A toast; duration 0 is short, 1 long. */
    @JvmStatic
    fun showToast(fragment: Fragment, @StringRes textRes: Int, duration: Int) {
        Toast.makeText(fragment.requireContext(), textRes, duration).show()
    }

    /** A dimension in pixels. */
    @JvmStatic
    fun dimensionPixelSize(fragment: Fragment, @DimenRes dimenRes: Int) = fragment.resources.getDimensionPixelSize(dimenRes)

    /** The display name of a file: its name without the extension. */
    @JvmStatic
    fun displayName(path: String) = File(path).nameWithoutExtension
}
