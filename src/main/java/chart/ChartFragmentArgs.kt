/*
 * Empty navigation args: @JvmStatic makes fromBundle the static method navArgs looks up, and it
 * ignores the bundle.
 */
package chart

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * ChartFragment takes no arguments.
 */
class ChartFragmentArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ChartFragmentArgs()
    }
}
