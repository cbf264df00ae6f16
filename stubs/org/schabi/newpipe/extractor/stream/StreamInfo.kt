// Stand-in for the NewPipe extractor's stream classes (not served), over the stand-in video site.
package org.schabi.newpipe.extractor.stream

import site.VideoSite

class StreamInfoItem(val name: String, val url: String, val uploaderName: String, val duration: Long)

class AudioStream(val content: String)

class StreamInfo(val name: String, val audioStreams: List<AudioStream>) {
    companion object {
        /** Finds the video id in a watch URL; an id that the site does not have throws. */
        @JvmStatic
        fun getInfo(url: String): StreamInfo {
            val id = Regex("[?&]v=([^&#]+)").find(url)?.groupValues?.get(1)
            val video = VideoSite.catalog.firstOrNull { it.id == id }
                ?: throw IllegalArgumentException("No video for $url")
            return StreamInfo(video.title, listOfNotNull(AudioStream("${VideoSite.url}/stream/${video.id}.m4a").takeIf { video.audio }))
        }
    }
}
