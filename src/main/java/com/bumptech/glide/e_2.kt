package com.bumptech.glide

import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File

/**
 * The app's own fragment helpers (the package name is only where they were built).
 */
object e_2 {
    /** A material dialog builder with the given title. */
    @JvmStatic
    fun B0(fragment: Fragment, @StringRes titleRes: Int): MaterialAlertDialogBuilder =
        MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(titleRes)

    /** A toast; duration 0 is short, 1 long. */
    @JvmStatic
    fun Q0(fragment: Fragment, @StringRes textRes: Int, duration: Int) {
        Toast.makeText(fragment.requireContext(), textRes, duration).show()
    }

    /** A dimension in pixels. */
    @JvmStatic
    fun S(fragment: Fragment, @DimenRes dimenRes: Int) = fragment.resources.getDimensionPixelSize(dimenRes)

    /** The display name of a file: its name without the extension. */
    @JvmStatic
    fun w0(path: String) = File(path).nameWithoutExtension
}
