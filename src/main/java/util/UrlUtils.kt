package util

import android.util.Patterns

object UrlUtils {
    private val youTube = Regex("^(https?://)?((www|m|music)\\.)?(youtube\\.com|youtu\\.be)/.+", RegexOption.IGNORE_CASE)

    /** A link to a video page that the extractor reads directly. */
    fun isSupportedUrl(url: String) = isYouTubeUrl(url) && url.contains("watch?v=")

    fun isYouTubeUrl(url: String) = youTube.matches(url.trim())

    fun isUrl(text: String?) = text != null && Patterns.WEB_URL.matcher(text.trim()).matches()
}
