// Stand-in for the Flutter google_mobile_ads plugin's class GoogleMobileAdsPlugin, which holds its NativeAdFactory interface.
package io.flutter.plugins.googlemobileads

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Unlike the plugin's class, a Flutter plugin with registerNativeAdFactory and
 * unregisterNativeAdFactory, this stub holds only the factory interface.
 */
class GoogleMobileAdsPlugin {
    interface NativeAdFactory {
        fun createNativeAd(nativeAd: NativeAd?, customOptions: Map<String, Any>?): NativeAdView
    }
}
