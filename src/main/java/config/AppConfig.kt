package config

/**
 * The app's remote settings: service state, ads, and where the chart service is.
 */
object AppConfig {
    var apiError = false
    var isApiDown = false

    /** Base URL of the chart service. */
    var chartUrl = "http://localhost:8080/charts"

    fun isAdsEnabled() = true

    fun showAds() = isAdsEnabled()

    object Ads {
        /** Milliseconds before a banner is requested again. */
        const val reloadInterval = 60_000L
    }
}
