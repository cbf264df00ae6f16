/*
 * Helpers for the accent colour and the navigation controller, usable from a Context or a
 * Fragment.
 */
package extensions

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.buhane.player.R

fun Context.accentColor() = ContextCompat.getColor(this, R.color.accent)

/**
 * Throws if the fragment is not attached, because requireContext does.
 */
fun Fragment.accentColor() = requireContext().accentColor()

/**
 * Walks up the fragment hierarchy to the nearest NavHostFragment.
 */
fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
