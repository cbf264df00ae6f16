// Stand-in for Google Mobile Ads (no served version has both AdRequest.Builder.addTestDevice and
// nativead.NativeAd): nothing is loaded, and a banner reports no fill.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

open class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) = Unit
}

class AdLoader private constructor() {
    /** No native ad is ever handed to the listener. */
    fun loadAd(request: AdRequest) = Unit

    class Builder(context: Context, adUnitId: String) {
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this
        fun build() = AdLoader()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var adListener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {
        post { adListener?.onAdFailedToLoad(LoadAdError(3, "No fill.")) }
    }
}
