// Stand-in for the video site and the chart service that the app reads online: a small catalog
// served by a JDK HttpServer on this machine's loopback address, on any free port.
package site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object VideoSite {

    class Video(
        val id: String, val title: String, val uploader: String, val seconds: Long,
        val country: String, val views: Long, val growth: Long, val audio: Boolean = true
    )

    val catalog = listOf(
        Video("aurora00001", "Nova Lane - Midnight Road", "Nova Lane", 214, "US", 9_100_000, 120),
        Video("aurora00002", "Nova Lane - Paper Hearts", "Nova Lane", 187, "US", 3_400_000, 860),
        Video("bluesky0003", "The Harbor Kids - Rolling Tide", "The Harbor Kids", 243, "US", 5_200_000, 410),
        Video("cedar000004", "Mara Holt - Rainy Sunday", "Mara Holt", 201, "GB", 7_700_000, 95),
        Video("cedar000005", "Mara Holt - Rolling Home", "Mara Holt", 256, "GB", 1_200_000, 990),
        Video("dune0000006", "Kai Brenner - Nordlicht", "Kai Brenner", 229, "DE", 4_800_000, 300),
        Video("dune0000007", "Kai Brenner - Sommerregen", "Kai Brenner", 3725, "DE", 2_100_000, 520),
        Video("echo0000008", "Lea Marin - Silent Reel", "Lea Marin", 95, "FR", 600_000, 40, audio = false)
    )

    private var server: HttpServer? = null

    /** Starts the site once and gives its base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/stream/") { exchange ->
                val id = exchange.requestURI.path.substringAfterLast('/').substringBefore('.')
                // Every catalog id, including a video without audio, gets the same made-up text
                // bytes rather than real media.
                if (catalog.any { it.id == id }) send(exchange, "audio/mp4", audio(id)) else send(exchange, "text/plain", null)
            }
            createContext("/charts/") { exchange ->
                val country = URLDecoder.decode(exchange.requestURI.rawQuery?.substringAfter("country=", "") ?: "", "UTF-8")
                val videos = catalog.filter { country.isEmpty() || it.country == country }
                when (exchange.requestURI.path.substringAfterLast('/')) {
                    "trends" -> send(exchange, "application/json", chart(videos.sortedByDescending { it.growth }))
                    "top" -> send(exchange, "application/json", chart(videos.sortedByDescending { it.views }))
                    else -> send(exchange, "text/plain", null)
                }
            }
            start()
        }
        server = running
        return "http://${running.address.address.hostAddress}:${running.address.port}"
    }

    val url: String
        get() = start()

    /** The stand-in audio bytes of a video. */
    fun audio(id: String) = "stand-in audio of $id\n".repeat(4000).toByteArray()

    /**
     * Thumbnail URLs point at /thumb/, a path this server has no context for, so each one gives
     * 404, while the real site serves images.
     */
    private fun chart(videos: List<Video>) = videos.joinToString(",", "[", "]") {
        "{\"id\":\"${it.id}\",\"title\":\"${it.title}\",\"duration\":\"${it.seconds / 60}:${"%02d".format(it.seconds % 60)}\"," +
            "\"thumbnail\":\"$url/thumb/${it.id}.jpg\",\"artists\":[\"${it.uploader}\"]}"
    }.toByteArray()

    private fun send(exchange: HttpExchange, type: String, body: ByteArray?) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
