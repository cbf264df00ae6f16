package ui

import androidx.appcompat.widget.Toolbar
import com.buhane.player.R
import com.google.android.material.color.MaterialColors

object ToolbarUtil {
    /** Colours the toolbar's texts and navigation icon for the surface it sits on. */
    fun applyStyle(toolbar: Toolbar) {
        val color = MaterialColors.getColor(toolbar, R.attr.colorOnSurface)
        toolbar.setTitleTextColor(color)
        toolbar.setSubtitleTextColor(color)
        toolbar.navigationIcon?.setTint(color)
    }
}
