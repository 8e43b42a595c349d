// Stand-in for the Google Mobile Ads SDK's NativeAdView: the layout's root, holding the asset views and the bound ad.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var iconView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var starRatingView: View? = null

    var boundAd: NativeAd? = null
        private set

    /**
     * In the SDK, setNativeAd registers the ad with the view for impression and click tracking,
     * and there is no boundAd getter; this stub only stores the ad so tests can read it.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        boundAd = nativeAd
    }
}
