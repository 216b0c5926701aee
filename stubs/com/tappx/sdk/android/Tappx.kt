/*
 * Stand-in for the Tappx ad SDK (com.tappx.sdk.android), which can't be had here. No ad is
 * served: there is no ad network, so a banner reports a failed load to the listener it is given,
 * and the app falls back to its AdMob banner. Only the members that the app calls are here.
 */
package com.tappx.sdk.android

import android.content.Context
import android.util.AttributeSet
import android.view.View

enum class TappxAdError { NO_FILL }

interface TappxBannerListener {
    fun onBannerLoaded(banner: TappxBanner?)
    fun onBannerLoadFailed(banner: TappxBanner?, error: TappxAdError?)
    fun onBannerClicked(banner: TappxBanner?)
    fun onBannerExpanded(banner: TappxBanner?)
    fun onBannerCollapsed(banner: TappxBanner?)
}

class TappxBanner(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun setListener(listener: TappxBannerListener) {
        listener.onBannerLoadFailed(this, TappxAdError.NO_FILL)
    }
}
