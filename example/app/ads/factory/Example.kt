// The start: does the mobile ads plugin's part under Robolectric. It makes the factory, hands it an ad and custom
// options given on the command line as key=value pairs, and draws the view that comes back to target/native_ad.png.
package app.ads.factory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import com.google.android.gms.ads.nativead.NativeAd
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    @Test
    fun show() {
        // Each line splits at its first '=', so "body=a=b" gives body the value "a=b". Lines
        // without '=' drop out, and a repeated key keeps its last value.
        val args = System.getProperty(ARGS).orEmpty().lines().filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val ad = NativeAd(
            args["headline"],
            args["icon"]?.let { NativeAd.Image(ColorDrawable(Color.parseColor(it))) },
            args["body"],
            args["callToAction"],
            args["starRating"]?.toDouble()
        )
        // Every other pair goes to the factory as a custom option, its value still a string.
        val options = args - setOf("headline", "icon", "body", "callToAction", "starRating")
        val context = RuntimeEnvironment.getApplication()
        val view = NativeAdFactorySmall(LayoutInflater.from(context)).createNativeAd(ad, options)

        val width = context.resources.displayMetrics.widthPixels
        // Width is fixed to the screen; height is unspecified so the view takes what its content
        // needs.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Measure and layout must come first: the bitmap takes the measured size, and createBitmap
        // throws if either side is zero.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/native_ad.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("ad bound: ${view.boundAd != null}; drawn to ${png.absolutePath}")
    }

    companion object {
        private const val ARGS = "example.args"

        // Robolectric leaves a thread running, so the process ends here with the run's result.
        @JvmStatic
        fun main(args: Array<String>) {
            // JUnit passes no arguments to a test, so they travel in a system property, one pair
            // per line.
            System.setProperty(ARGS, args.joinToString("\n"))
            val result = JUnitCore.runClasses(Example::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
