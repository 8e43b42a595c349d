// Stand-in for the loading mobile ads plugin's class ti.i0_2, which holds its native ad factory interface c_2.
package ti

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class i0_2 {
    interface c_2 {
        fun a(nativeAd: NativeAd?, customOptions: Map<String, Any>?): NativeAdView
    }
}
