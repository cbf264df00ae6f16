// Stand-in for Google Mobile Ads' native ad; the stand-in loader never makes one.
package com.google.android.gms.ads.nativead

abstract class NativeAd {
    abstract fun destroy()

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
