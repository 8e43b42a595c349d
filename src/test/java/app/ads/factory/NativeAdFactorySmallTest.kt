/*
 * Checks NativeAdFactorySmall under Robolectric by calling createNativeAd directly and reading the
 * asset views and bound ad off the NativeAdView it returns. Tests vary single assets of a full ad,
 * pass custom option maps for colours, radii and fonts, and pass null for both arguments to see
 * the defaults. One test swaps in an inflater whose first inflate returns a plain FrameLayout.
 */
package app.ads.factory

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdFactorySmallTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val factory = NativeAdFactorySmall(LayoutInflater.from(context))
    /**
     * Radius options are in dp, so expected pixel radii are scaled by this; at density 2, a
     * "ctaBorderRadius" of 20 would be 40 px.
     */
    private val density = context.resources.displayMetrics.density
    private val iconDrawable = ColorDrawable(Color.RED)

    private fun ad(icon: Drawable? = iconDrawable, body: String? = "Fresh beans", callToAction: String? = "Install", rating: Double? = 4.5) =
        NativeAd("Coffee", icon?.let { NativeAd.Image(it) }, body, callToAction, rating)

    private fun text(view: View?) = (view as TextView).text.toString()

    /**
     * The headline is left out because it stays visible even when every other asset is hidden.
     */
    private fun assets(view: NativeAdView) = listOf(view.iconView, view.bodyView, view.callToActionView, view.starRatingView)

    private fun mainColor(view: NativeAdView) = (view.findViewById<View>(R.id.main_background)!!.background as ColorDrawable).color

    @Test
    fun showsAnAdWithItsAssetsAndHidesTheMissingOnes() {
        val full = ad()
        val view = factory.createNativeAd(full, null)
        assertSame(full, view.boundAd)
        assertEquals("Coffee", text(view.headlineView))
        assertEquals("Fresh beans", text(view.bodyView))
        assertEquals("Install", text(view.callToActionView))
        assertSame(iconDrawable, (view.iconView as ImageView).drawable)
        assertEquals(4.5f, (view.starRatingView as RatingBar).rating, 0.01f)
        assets(view).forEach { assertEquals(View.VISIBLE, it!!.visibility) }

        // Empty text and a 0.0 rating count as missing, just like a null icon, so each asset view
        // is hidden with GONE.
        val bare = factory.createNativeAd(ad(icon = null, body = "", callToAction = "", rating = 0.0), null)
        assets(bare).forEach { assertEquals(View.GONE, it!!.visibility) }
        assertEquals(View.VISIBLE, bare.headlineView!!.visibility)
    }

    @Test
    fun stylesEachViewFromTheCustomOptions() {
        // Colours come in several forms: with '#', with '0x', as bare hex or as a name. Six hex
        // digits get full alpha, so "AABBCC" gives 0xFFAABBCC. A radius may be an Int or a numeric
        // string.
        val view = factory.createNativeAd(ad(), mapOf(
            "mainBackgroundColor" to "#112233",
            "primaryTextColor" to "#80445566",
            "primaryBackgroundColor" to "0xFF778899",
            "secondaryTextColor" to "AABBCC",
            "secondaryBackgroundColor" to "40AABBCC",
            "ctaTextColor" to "yellow",
            "ctaBackgroundColor" to "#00FF00",
            "iconBorderRadius" to 16,
            "ctaBorderRadius" to "20",
            "fontStyle" to "MONOSPACE"))
        val headline = view.headlineView as TextView
        val body = view.bodyView as TextView
        val cta = view.callToActionView as TextView
        assertEquals(0xFF112233.toInt(), mainColor(view))
        assertEquals(0x80445566.toInt(), headline.currentTextColor)
        assertEquals(0xFF778899.toInt(), (headline.background as ColorDrawable).color)
        assertEquals(0xFFAABBCC.toInt(), body.currentTextColor)
        assertEquals(0x40AABBCC, (body.background as ColorDrawable).color)
        assertEquals(Color.YELLOW, cta.currentTextColor)
        val ctaShape = cta.background as GradientDrawable
        assertEquals(Color.GREEN, ctaShape.color!!.defaultColor)
        assertEquals(20 * density, ctaShape.cornerRadius, 0.01f)
        val icon = view.iconView!!
        // Laying out gives the icon a size, so its outline provider can report the rounded corner
        // radius.
        icon.layout(0, 0, 48, 48)
        val outline = Outline()
        icon.outlineProvider.getOutline(icon, outline)
        assertEquals(16 * density, outline.radius, 0.01f)
        listOf(headline, body, cta).forEach { assertSame(Typeface.MONOSPACE, it.typeface) }

        // Each value here, from empty to an unknown name, ends as a transparent main background;
        // the message argument names the one that fails.
        listOf("", "0", "null", "Transparent", "not a colour").forEach {
            assertEquals(it, Color.TRANSPARENT, mainColor(factory.createNativeAd(ad(), mapOf("mainBackgroundColor" to it))))
        }
        // An unrecognised font name leaves the default typeface rather than throwing.
        val unknownFont = factory.createNativeAd(ad(), mapOf("fontStyle" to "cursive"))
        assertSame(Typeface.DEFAULT, (unknownFont.headlineView as TextView).typeface)
    }

    @Test
    fun leavesAViewWithNoAdStyledAndEmpty() {
        // With no ad, nothing is bound and the asset views stay visible, unlike the missing-asset
        // case. The shapes carry the defaults: the icon is 8 dp and transparent, and the call to
        // action is 12 dp in 0xFF0066CC.
        val view = factory.createNativeAd(null, null)
        assertNull(view.boundAd)
        assertEquals("", text(view.headlineView))
        assets(view).forEach { assertEquals(View.VISIBLE, it!!.visibility) }
        val iconShape = view.iconView!!.background as GradientDrawable
        assertEquals(8 * density, iconShape.cornerRadius, 0.01f)
        assertEquals(Color.TRANSPARENT, iconShape.color!!.defaultColor)
        val ctaShape = view.callToActionView!!.background as GradientDrawable
        assertEquals(12 * density, ctaShape.cornerRadius, 0.01f)
        assertEquals(0xFF0066CC.toInt(), ctaShape.color!!.defaultColor)
    }

    @Test
    fun returnsAFreshViewWithNoAdWhenTheFirstInflationFails() {
        val real = LayoutInflater.from(context)
        var calls = 0
        // Returns a FrameLayout, not a NativeAdView, on the first inflate and delegates after
        // that; cloneInContext returns itself so any cloned inflater keeps counting.
        val failingOnce = object : LayoutInflater(real, context) {
            override fun cloneInContext(newContext: Context) = this
            override fun inflate(resource: Int, root: ViewGroup?): View =
                if (calls++ == 0) FrameLayout(context) else real.inflate(resource, root)
        }
        val view = NativeAdFactorySmall(failingOnce).createNativeAd(ad(), null)
        // Exactly one more inflate happens, and the view returned after it has no ad bound and no
        // headline view wired.
        assertEquals(2, calls)
        assertNull(view.boundAd)
        assertNull(view.headlineView)
    }
}
