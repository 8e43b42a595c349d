// Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service no reachable registry serves): the assets a loaded ad holds.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

/**
 * Unlike the SDK's NativeAd, which is abstract and filled in by the ad loader, this stub is built
 * directly from five assets.
 */
class NativeAd(
    val headline: String?,
    val icon: Image?,
    val body: String?,
    val callToAction: String?,
    val starRating: Double?
) {
    class Image(val drawable: Drawable?)
}
