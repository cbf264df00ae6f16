/*
 * Base for fragments hosted by MainActivity; mainActivity and main() throw if the fragment is
 * detached or hosted by another activity.
 */
package app.ixtatra.player.fragments.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.ixtatra.player.activities.MainActivity

abstract class AbsMainActivityFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    fun main() = mainActivity
}
