/*
 * Builds the small native ad view that the Flutter Google Mobile Ads plugin asks for, styles it
 * from a map of options sent from Dart, and fills it with the ad's assets. createNativeAd inflates
 * the layout and registers its child views as the NativeAdView's asset views. It then calls
 * applyCustomStyle, which reads those registered views and uses parseColorValue for every color
 * option, and then populateAdView, which also reads them. The ad is bound last. Each step catches
 * its own exceptions and logs them, so a bad option or asset leaves the rest of the view usable.
 */
package app.ads.factory

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/**
 * Each call inflates a fresh view from the injected inflater, and no state is kept between ads.
 */
class NativeAdFactorySmall(
    private val inflater: LayoutInflater
) : GoogleMobileAdsPlugin.NativeAdFactory {

    override fun createNativeAd(nativeAd: NativeAd?, customOptions: Map<String, Any>?): NativeAdView {
        Log.d("NativeAdFactorySmall", "Creating native ad with custom options: $customOptions")
        
        try {
            // The view is inflated with a null parent, so the plugin can attach it wherever it
            // places the ad.
            val nativeAdView = inflater.inflate(R.layout.native_ad_small, null) as NativeAdView
            
            // Asset views are registered before styling and populating, because both helpers look
            // them up through these properties rather than by id.
            nativeAdView.iconView = nativeAdView.findViewById(R.id.icon)
            nativeAdView.headlineView = nativeAdView.findViewById(R.id.headline)
            nativeAdView.bodyView = nativeAdView.findViewById(R.id.body)
            nativeAdView.callToActionView = nativeAdView.findViewById(R.id.call_to_action)
            nativeAdView.starRatingView = nativeAdView.findViewById(R.id.star_rating)
            
            // Styling runs before populating, and both run before the ad is bound.
            applyCustomStyle(nativeAdView, customOptions)
            populateAdView(nativeAdView, nativeAd)
            
            // A null ad still yields a styled but empty view.
            if (nativeAd != null) {
                nativeAdView.setNativeAd(nativeAd)
            }
            
            Log.d("NativeAdFactorySmall", "Native ad created successfully")
            return nativeAdView
            
        } catch (e: Exception) {
            Log.e("NativeAdFactorySmall", "Error creating native ad: ${e.message}", e)
            // If anything above throws, a fresh copy of the layout is returned with no asset views
            // registered and no styling.
            return inflater.inflate(R.layout.native_ad_small, null) as NativeAdView
        }
    }
    
    private fun applyCustomStyle(adView: NativeAdView, customOptions: Map<String, Any>?) {
        try {
            // The default icon corner is 8 dp, scaled to pixels; at density 2.0 this is 16 px.
            // clipToOutline with a shaped background clips the icon image to those rounded
            // corners.
            adView.iconView?.let { iconView ->
                val shape = GradientDrawable().apply {
                    cornerRadius = 8f * adView.context.resources.displayMetrics.density
                    setColor(Color.TRANSPARENT)
                }
                iconView.background = shape
                iconView.clipToOutline = true
            }
            
            // The default CTA shape is 12 dp with a fixed default color. Custom options further
            // down may replace it.
            adView.callToActionView?.let { ctaView ->
                val shape = GradientDrawable().apply {
                    cornerRadius = 12f * adView.context.resources.displayMetrics.density
                    setColor(Color.parseColor("#0066CC"))
                }
                ctaView.background = shape
            }
            
            // Each option is applied only when its key is present. Values are turned into strings
            // first, so numbers and strings from Dart both work.
            customOptions?.let { options ->
                options["mainBackgroundColor"]?.let { bgColor ->
                    val color = parseColorValue(bgColor.toString())
                    adView.findViewById<View>(R.id.main_background)?.setBackgroundColor(color)
                }
                
                options["primaryTextColor"]?.let { textColor ->
                    val color = parseColorValue(textColor.toString())
                    (adView.headlineView as? TextView)?.setTextColor(color)
                }
                
                options["primaryBackgroundColor"]?.let { primaryBg ->
                    val color = parseColorValue(primaryBg.toString())
                    (adView.headlineView as? TextView)?.setBackgroundColor(color)
                }
                
                options["secondaryTextColor"]?.let { secTextColor ->
                    val color = parseColorValue(secTextColor.toString())
                    (adView.bodyView as? TextView)?.setTextColor(color)
                }
                
                options["secondaryBackgroundColor"]?.let { secBg ->
                    val color = parseColorValue(secBg.toString())
                    (adView.bodyView as? TextView)?.setBackgroundColor(color)
                }
                
                options["ctaTextColor"]?.let { ctaTextColor ->
                    val color = parseColorValue(ctaTextColor.toString())
                    (adView.callToActionView as? Button)?.setTextColor(color)
                }
                
                // A new shape replaces the default one so the custom color keeps the 12 dp
                // corners. This block runs before ctaBorderRadius, so a custom radius is then
                // applied to this colored shape.
                options["ctaBackgroundColor"]?.let { ctaBg ->
                    val color = parseColorValue(ctaBg.toString())
                    adView.callToActionView?.let { ctaView ->
                        val shape = GradientDrawable().apply {
                            cornerRadius = 12f * adView.context.resources.displayMetrics.density
                            setColor(color)
                        }
                        ctaView.background = shape
                    }
                }
                
                // A radius that does not parse, such as "abc", falls back to 8. A value of "10" at
                // density 2.0 gives a 20 px corner. The outline provider replaces the
                // background-based clip from above.
                options["iconBorderRadius"]?.let { iconRadius ->
                    val cornerRadius = iconRadius.toString().toFloatOrNull() ?: 8f
                    val density = adView.context.resources.displayMetrics.density
                    
                    adView.iconView?.let { iconView ->
                        iconView.clipToOutline = true
                        iconView.outlineProvider = object : android.view.ViewOutlineProvider() {
                            override fun getOutline(view: View, outline: android.graphics.Outline) {
                                // The outline is computed from the view's size at layout time, so
                                // it stays correct after the icon is measured.
                                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius * density)
                            }
                        }
                    }
                }
                
                options["ctaBorderRadius"]?.let { ctaRadius ->
                    val cornerRadius = ctaRadius.toString().toFloatOrNull() ?: 12f
                    val density = adView.context.resources.displayMetrics.density
                    
                    adView.callToActionView?.let { ctaView ->
                        val background = ctaView.background
                        // The existing GradientDrawable is changed in place, which keeps any
                        // custom CTA color. Any other background is replaced by a shape with the
                        // default color.
                        if (background is GradientDrawable) {
                            background.cornerRadius = cornerRadius * density
                        } else {
                            val shape = GradientDrawable().apply {
                                this.cornerRadius = cornerRadius * density
                                setColor(Color.parseColor("#0066CC"))
                            }
                            ctaView.background = shape
                        }
                    }
                }
                
                // Matching ignores case, so "Serif" selects SERIF. Unknown names fall back to
                // DEFAULT. The chosen typeface is applied to the headline, body and CTA.
                options["fontStyle"]?.let { fontStyle ->
                    val typeface = when (fontStyle.toString().lowercase()) {
                        "sans_serif" -> Typeface.SANS_SERIF
                        "serif" -> Typeface.SERIF
                        "monospace" -> Typeface.MONOSPACE
                        else -> Typeface.DEFAULT
                    }
                    
                    (adView.headlineView as? TextView)?.typeface = typeface
                    (adView.bodyView as? TextView)?.typeface = typeface
                    (adView.callToActionView as? Button)?.typeface = typeface
                }
            }
            
        } catch (e: Exception) {
            // Options applied before the failure stay in effect, and the rest are skipped.
            Log.e("NativeAdFactorySmall", "Error applying custom styling: ${e.message}")
        }
    }
    
    /** Parses a color string; empty, "0", "null", "transparent" or invalid values yield transparent. */
    private fun parseColorValue(colorValue: String): Int {
        // Checks run in order. The empty and "0" cases come before any parse. For example,
        // "FF0000" matches the bare-hex pattern and gets a "#" prefix. "red" falls through to
        // Color.parseColor, which accepts named colors.
        return try {
            when {
                colorValue == "0" || colorValue.isEmpty() -> {
                    Color.TRANSPARENT
                }
                colorValue.equals("null", ignoreCase = true) -> {
                    Color.TRANSPARENT
                }
                colorValue.equals("transparent", ignoreCase = true) -> {
                    Color.TRANSPARENT
                }
                colorValue.startsWith("#") -> {
                    Color.parseColor(colorValue)
                }
                colorValue.startsWith("0x") -> {
                    val hexValue = colorValue.substring(2)
                    // The value is parsed as a Long so eight hex digits with a high alpha byte
                    // fit. toInt then keeps the low 32 bits as the ARGB int. A bare "0x" throws
                    // here and ends up transparent.
                    hexValue.toLong(16).toInt()
                }
                colorValue.matches(Regex("^[0-9a-fA-F]{6}$|^[0-9a-fA-F]{8}$")) -> {
                    Color.parseColor("#$colorValue")
                }
                else -> {
                    Color.parseColor(colorValue)
                }
            }
        } catch (e: Exception) {
            // Every parse failure maps to transparent, so callers always get a usable color int.
            Log.e("NativeAdFactorySmall", "Error parsing color: $colorValue - using transparent", e)
            Color.TRANSPARENT
        }
    }
    
    private fun populateAdView(adView: NativeAdView, nativeAd: NativeAd?) {
        // With no ad, the views keep their layout defaults.
        if (nativeAd == null) return
        
        try {
            (adView.headlineView as? TextView)?.text = nativeAd.headline
            
            // Missing assets hide their views with GONE, so the small layout collapses around them
            // instead of leaving blank space.
            if (nativeAd.icon != null) {
                (adView.iconView as? ImageView)?.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView?.visibility = View.VISIBLE
            } else {
                adView.iconView?.visibility = View.GONE
            }
            
            // Null and empty strings are treated alike, and both hide the body.
            if (nativeAd.body != null && nativeAd.body!!.isNotEmpty()) {
                (adView.bodyView as? TextView)?.text = nativeAd.body
                adView.bodyView?.visibility = View.VISIBLE
            } else {
                adView.bodyView?.visibility = View.GONE
            }
            
            if (nativeAd.callToAction != null && nativeAd.callToAction!!.isNotEmpty()) {
                (adView.callToActionView as? Button)?.text = nativeAd.callToAction
                adView.callToActionView?.visibility = View.VISIBLE
            } else {
                adView.callToActionView?.visibility = View.GONE
            }
            
            // A rating of 0 or below is treated like no rating, so the stars are hidden. For
            // example, 4.5 is shown as 4.5f.
            if (nativeAd.starRating != null && nativeAd.starRating!! > 0) {
                (adView.starRatingView as? RatingBar)?.rating = nativeAd.starRating!!.toFloat()
                adView.starRatingView?.visibility = View.VISIBLE
            } else {
                adView.starRatingView?.visibility = View.GONE
            }
            
        } catch (e: Exception) {
            // A failure partway through leaves the assets set so far in place.
            Log.e("NativeAdFactorySmall", "Error populating ad view: ${e.message}")
        }
    }
}
