/*
 * Keeps the chart's default country in the app's private "settings" preferences.
 */
package util

import android.content.Context
import app.ixtatra.player.App

object PreferenceUtil {
    private val preferences get() = App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Null until first set; writes are applied asynchronously.
     */
    var defaultCountry: String?
        get() = preferences.getString("default_country", null)
        set(value) = preferences.edit().putString("default_country", value).apply()
}
