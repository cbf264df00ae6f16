package app.ixtatra.player.util

import java.util.Locale

object MusicUtil {

    /**
     * Joins two labels with a spaced dot: ("A", null) gives "A", and (null, null) gives "".
     */
    fun buildInfoString(string1: String?, string2: String?): String = when {
        string1.isNullOrEmpty() -> string2 ?: ""
        string2.isNullOrEmpty() -> string1
        else -> "$string1  •  $string2"
    }

    /**
     * 3725000 ms gives 1:02:05 and 215000 gives 3:35. Locale.ROOT keeps ASCII digits whatever the
     * device locale.
     */
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
    }
}
