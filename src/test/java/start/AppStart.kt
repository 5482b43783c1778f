/*
 * Walks the app's launch chain in one Robolectric test and saves the last screen as an image. The
 * station server's URL is read and the playback service bound before any activity is built, so
 * that screens which load stations or bind the player find both ready. Each step builds the
 * activity named by the current intent; waitForNext then idles the main looper until that activity
 * starts another one, finishes, or five seconds pass, and the intent it returns drives the next
 * step. screenshot gives the final screen more idle time, lays its window out if needed and draws
 * it into a bitmap.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.TestServer
import java.io.File

/**
 * Starts the app as Android would (build/start.sh; not part of `mvn test`): the application from
 * the manifest, the activity of its MAIN/LAUNCHER intent, then each activity it starts in turn.
 * Prints the screen reached and draws it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("Station server: ${TestServer.url}")
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        bindPlaybackService()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity answers the MAIN/LAUNCHER intent. The
        // activity found is set as the explicit component, so the loop builds it directly.
        intent!!.component = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            .let { android.content.ComponentName(it.packageName, it.name) }
        var screen: Activity? = null
        while (intent != null) {
            if (intent.component == null) {
                // An implicit intent (a system screen such as the permission request) leaves the
                // app; the start stays on the app's own screen.
                val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo
                if (target == null || target.packageName != app.packageName) {
                    println("${screen?.javaClass?.simpleName} asked for $intent (outside the app)")
                    // Breaking here leaves screen on the last activity of the app, which is the
                    // one drawn.
                    break
                }
                // An implicit intent that resolves to one of the app's own activities is made
                // explicit, so it can be built like the others.
                intent.setClassName(target.packageName, target.name)
            }
            println("Starting ${intent.component?.className} ${intent.data ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start, resume and becoming visible, as a
            // real launch would.
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            screen = activity
            // A null result ends the loop: the activity finished, or it started nothing in time.
            intent = waitForNext(activity)
        }
        // The first pass always builds an activity, because the launcher intent is explicit, so
        // screen is set by now.
        val shown = screen!!
        println("Screen reached: ${shown.javaClass.name}${if (shown.isFinishing) " (finished)" else ""}")
        File("target").mkdirs()
        // PNG is lossless, so the quality value 100 has no effect; the target folder is made just
        // above because outputStream fails when the folder is missing.
        File("target/screenshot.png").outputStream().use { screenshot(shown).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${File("target/screenshot.png").absolutePath}")
    }

    /** The next activity [activity] starts, once the main thread and background work settle. */
    private fun waitForNext(activity: Activity): Intent? {
        // Polls about every 20 ms for up to 5000 ms, roughly 250 rounds.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity takes the intent off the shadow's queue, so each started intent
            // is seen only once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            // An activity that finishes without starting another ends the chain.
            if (activity.isFinishing) return null
            Thread.sleep(20)
        }
        return null
    }

    private fun screenshot(activity: Activity): Bitmap {
        // Lets the screen's background loads (stations from the server) arrive before drawing.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // A decor view that has not been laid out has a size of 0. createBitmap rejects a zero
        // width or height, so the view is measured exactly to the display size and laid out there.
        if (view.width == 0 || view.height == 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
