/*
 * Fetches chart lists over HTTP from AppConfig.chartUrl and turns the JSON array in the response
 * into ChartInfo objects. Each call blocks while it reads the network, so callers must run it off
 * the main thread.
 */
package api

import app.ixtatra.player.stream.chart.ChartInfo
import config.AppConfig
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Reads the chart service: trends and top views of a country (an empty or null code is worldwide).
 */
object ChartApi {

    fun getTrends(code: String?) = get("trends", code)

    fun getTopViews(code: String?) = get("top", code)

    /**
     * Builds base/chart?country=code: "de" gives .../trends?country=de, and null gives an empty
     * country. Any status other than 200 throws IllegalStateException, and an object missing a key
     * throws JSONException. The connection is disconnected on every path, whether the call returns
     * or throws.
     */
    private fun get(chart: String, code: String?): ArrayList<Any> {
        val connection = URL("${AppConfig.chartUrl}/$chart?country=${URLEncoder.encode(code ?: "", "UTF-8")}")
            .openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("Chart service answered ${connection.responseCode}")
            }
            val json = JSONArray(connection.inputStream.bufferedReader().readText())
            val items = ArrayList<Any>()
            for (i in 0 until json.length()) {
                val item = json.getJSONObject(i)
                // artists is a JSON array of strings, copied in order into a List.
                val artists = item.getJSONArray("artists")
                items.add(
                    ChartInfo(
                        item.getString("id"), item.getString("title"), item.getString("duration"),
                        item.getString("thumbnail"), List(artists.length()) { artists.getString(it) }
                    )
                )
            }
            return items
        } finally {
            connection.disconnect()
        }
    }
}
