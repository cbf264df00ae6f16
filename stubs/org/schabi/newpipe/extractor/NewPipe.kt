// Stand-in for the NewPipe extractor (not served): the one service searches the stand-in video
// site's catalog (site.VideoSite).
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.stream.StreamInfoItem
import site.VideoSite

object NewPipe {
    private val service = StreamingService()

    @JvmStatic
    fun getService(serviceId: Int) = service
}

class StreamingService {
    val suggestionExtractor = SuggestionExtractor()

    fun getSearchExtractor(query: String) = SearchExtractor(query)
}

class SuggestionExtractor {
    /** The catalog's titles that have a word starting with the typed text. */
    fun suggestionList(query: String): List<String> {
        val typed = query.trim().lowercase()
        return VideoSite.catalog.map { it.title }
            .filter { title -> title.lowercase().split(Regex("\\W+")).any { it.startsWith(typed) } }
    }
}

/** A page of results; the catalog fits on one, so no later page exists. */
class Page(val url: String)

class InfoItemsPage(val items: List<StreamInfoItem>, val nextPage: Page?)

class SearchExtractor(private val query: String) {
    lateinit var initialPage: InfoItemsPage

    /** Finds the videos whose title or uploader hold every word of the query. */
    fun fetchPage() {
        val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
        val found = VideoSite.catalog.filter { video ->
            val text = "${video.title} ${video.uploader}".lowercase().split(Regex("\\W+"))
            words.all { it in text }
        }
        initialPage = InfoItemsPage(
            found.map { StreamInfoItem(it.title, "https://www.youtube.com/watch?v=${it.id}", it.uploader, it.seconds) },
            null
        )
    }
}

enum class MediaFormat(val suffix: String) {
    M4A("m4a")
}
