package theme

import android.content.Context
import android.graphics.Color

object TextColorHelper {
    /** Dark text when [dark] is true (for a light background), else white. */
    fun primaryTextColor(context: Context, dark: Boolean) = if (dark) 0xDE000000.toInt() else Color.WHITE
}
