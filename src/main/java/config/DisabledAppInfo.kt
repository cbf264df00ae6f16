package config

/**
 * Where a disabled app's users get the new version: [url] when the service names one, else [defaultUrl].
 */
object DisabledAppInfo {
    var url: String? = null
    const val defaultUrl = "https://play.google.com/store/apps/details?id=com.buhane.player"
}
