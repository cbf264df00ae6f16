/*
 * Supplies the Cast framework's configuration. It uses a fixed receiver application ID and media
 * options whose notification options are set to null.
 */
package app.ixtatra.player.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val receiverApplicationId = "CC1AD845"
        val castMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(null)
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId(receiverApplicationId)
            .setCastMediaOptions(castMediaOptions)
            .build()
    }

    /**
     * Returning null adds no session providers beyond the framework's own.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? = null
}
