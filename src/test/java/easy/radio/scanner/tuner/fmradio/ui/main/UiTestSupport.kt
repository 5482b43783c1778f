/*
 * Helpers shared by the main-screen tests. waitUntil drives Robolectric's main looper until a
 * condition holds. Extension members reach the fragment the current tab shows and that fragment's
 * station list. serverNames asks the test server directly for what a screen should list. Rows can
 * only be found or tapped after laidOutList has forced a layout pass.
 */
package easy.radio.scanner.tuner.fmradio.ui.main

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.R
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import java.net.HttpURLConnection
import java.net.URL

/** Runs the main looper until cond holds (background loads post their results to it). */
fun waitUntil(timeoutMs: Long = 10_000, state: () -> Any? = { null }, cond: () -> Boolean) {
    // Uses a wall-clock deadline, checking the condition after each idle. check builds its
    // message, and so calls state(), only on timeout.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms: ${state()}" }
        // The sleep gives background threads time to post their results before the next idle.
        Thread.sleep(20)
    }
}

/**
 * Throws if the controller LiveData or its value is not set yet.
 */
val MainActivity.nav: NavController get() = navControllerLiveData!!.value!!

/** The fragment shown by the selected tab. */
val MainActivity.screen: Fragment
    get() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

fun Fragment.stationAdapter(): StationAdapter =
    requireView().findViewById<RecyclerView>(R.id.list).adapter as StationAdapter

/**
 * Titles come in adapter order, so comparing them with serverNames also checks the order.
 */
fun Fragment.stationTitles(): List<String> = stationAdapter().data.map { it.title }

/** The list after a layout pass, so that its rows are bound. */
fun Fragment.laidOutList(): RecyclerView {
    val list = requireView().findViewById<RecyclerView>(R.id.list)
    // A fixed 1080×1920 size lets the RecyclerView lay out its rows without a real window.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list
}

/** Taps the row at position (after a layout pass of the list). */
fun Fragment.tapRow(position: Int, childId: Int = View.NO_ID) {
    // With no childId the whole row is clicked. Otherwise the child with that id is clicked, and
    // it must exist. The looper is idled afterwards so the click's posts run.
    val row = laidOutList().findViewHolderForAdapterPosition(position)!!.itemView
    (if (childId == View.NO_ID) row else row.findViewById(childId)).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Names of the stations the replacement server answers for path (POST with body when given). */
fun serverNames(path: String, body: String? = null, key: String = "name"): List<String> {
    // Uses GET unless a body is given. The whole response is read as a JSON array, and key is read
    // from each object.
    val connection = URL(TestServer.url + path).openConnection() as HttpURLConnection
    if (body != null) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
    }
    val array = JSONArray(connection.inputStream.bufferedReader().readText())
    return (0 until array.length()).map { array.getJSONObject(it).getString(key) }
}

/**
 * The body of the POST search requests: order chooses the sort field, with reverse and hidebroken
 * set.
 */
fun searchBody(order: String) = """{"order":"$order","hidebroken":"true","reverse":"true"}"""
