/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
 * No ad is served: there is no ad network. It holds only the members that the app calls, so
 * that the app's own ad code runs: MobileAds.initialize does nothing, AdView is a plain View,
 * and an InterstitialAd is loaded by loadAd and tells its listener when it is loaded and shown.
 */
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String): Builder = this
        fun build(): AdRequest = AdRequest()
    }
}

class AdSize {
    companion object {
        val BANNER = AdSize()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(request: AdRequest) {}

    // No ad is served, so the view takes no room in the layout.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, 0)
}

class InterstitialAd(context: Context) {
    private var listener: AdListener? = null
    private var loaded = false

    fun setAdUnitId(adUnitId: String) {}

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    /**
     * onAdLoaded runs at once, before loadAd returns, unlike the SDK, which loads over the network
     * and calls back later.
     */
    fun loadAd(request: AdRequest) {
        loaded = true
        listener?.onAdLoaded()
    }

    fun isLoaded(): Boolean = loaded

    fun show() {
        listener?.onAdOpened()
    }
}
