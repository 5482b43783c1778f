/*
 * Tests recording and the recordings screen on top of PlayerHarness. One test records the playing
 * stream and follows the finished .mp3 into the list and to a view intent. The others write files
 * straight into the Recordings folder, open the screen and drive each row's popup menu: delete,
 * rename and export. A folder with only empty or non-mp3 files must show the empty state.
 */
package app.recorder

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.player.PlayerHarness
import com.kennyc.view.MultiStateView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Recording the playing stream to an .mp3 and the recordings screen's actions. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val h = PlayerHarness()
    /**
     * The Recordings folder under the app's external files directory; it is created in setUp so
     * tests can place files before the screen lists them.
     */
    private lateinit var dir: File

    @Before
    fun setUp() {
        h.start()
        dir = File(h.app.getExternalFilesDir(null), "Recordings").apply { mkdirs() }
    }

    @After
    fun tearDown() = h.stop()

    private fun openRecordings(): RecordingsFragment {
        // Navigation runs on the main looper, so the idle is needed before the primary fragment is
        // the recordings screen.
        h.activity.get().navControllerLiveData!!.value!!.navigate(R.id.recordings_fragment)
        h.idle()
        return h.fragment() as RecordingsFragment
    }

    private fun RecordingsFragment.adapter() =
        requireView().findViewById<RecyclerView>(R.id.list).adapter as RecordingAdapter

    /** Taps the row's more button and the given item of its popup menu. */
    private fun RecordingsFragment.menuAction(itemId: Int) {
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        // Lays the list out so the first row's view holder exists before its more button is
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.action_more).performClick()
        // The more button opens a popup menu; the newest one is the one just shown, and its
        // listener is called directly with the chosen item.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        h.idle()
    }

    @Test
    fun recordingAPlayingStationThenStoppingListsTheMp3() {
        h.openPlayer(h.station("Harbor Jazz Lounge"))
        h.waitForState(PlayerHarness.PLAYING)
        val player = h.fragment() as PlayerFragment
        // Runs the toolbar's record item as if it had been tapped.
        player.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.record, 0)
        h.idle()
        assertEquals(View.VISIBLE, player.requireView().findViewById<View>(R.id.record_container).visibility)
        // The favourite icon keeps the station's own state while recording: not a favourite.
        val favorite = player.requireView().findViewById<ImageView>(R.id.icon_favorite)
        assertEquals(R.drawable.ic_fav_off, shadowOf(favorite.drawable).createdFromResId)
        // Waits until the recorder reports more than 500 elapsed, so the file has audio in it
        // before recording stops.
        h.waitFor { (player.recordViewModel.elapsedTime.value ?: 0) > 500 }
        player.requireView().findViewById<View>(R.id.action_stop_record).performClick()
        h.idle()
        // single() requires stopping to have left exactly one file in the folder.
        val file = dir.listFiles()!!.single()
        // The name is a date and time: a four-digit year, two-digit fields, underscores between
        // the time fields, then .mp3.
        assertTrue(file.name.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d\\.mp3")))
        val bytes = file.readBytes()
        assertTrue(bytes.size > 1000)
        assertEquals(0xFF, bytes[0].toInt() and 0xFF) // an MPEG audio frame header
        val recordings = openRecordings()
        h.waitFor { recordings.adapter().data.isNotEmpty() }
        // Rows are titled with the file name without its extension.
        assertEquals(file.nameWithoutExtension, recordings.adapter().data.single().title)
        val list = recordings.requireView().findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // plays it
        // Tapping a row starts a view intent instead of the in-app player; it is read from the
        // activity's started intents.
        val view = shadowOf(h.activity.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The data is a file-provider content URI under recordings/, with the space in the file
        // name encoded as %20.
        assertEquals("content://${h.app.packageName}.fileprovider/recordings/${file.name.replace(" ", "%20")}", view.data.toString())
    }

    @Test
    fun deleteRemovesTheRecordingFromDiskAndList() {
        // The file holds 100 bytes because empty files are not listed, as the last test shows.
        val file = File(dir, "a.mp3").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val recordings = openRecordings()
        h.waitFor { recordings.adapter().data.size == 1 }
        recordings.menuAction(R.id.recording_item_delete)
        h.waitFor { recordings.adapter().data.isEmpty() }
        assertFalse(file.exists())
    }

    @Test
    fun renameGivesTheFileAndTheListTheTypedName() {
        File(dir, "c.mp3").writeBytes(ByteArray(100))
        val recordings = openRecordings()
        h.waitFor { recordings.adapter().data.size == 1 }
        recordings.menuAction(R.id.recording_item_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText
        // The rename dialog's text field starts with the current name without .mp3.
        assertEquals("c", name.text.toString())
        name.setText("Evening news")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        h.waitFor { recordings.adapter().data.singleOrNull()?.title == "Evening news" }
        // The folder holds only the renamed file, so the old name is gone and no copy was left.
        assertArrayEquals(arrayOf("Evening news.mp3"), dir.list())
    }

    @Test
    fun exportWritesTheSameBytesToTheChosenDocument() {
        // 3000 bytes in a repeating pattern, so any lost or reordered byte fails the comparison
        // below.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        File(dir, "b.mp3").writeBytes(bytes)
        val recordings = openRecordings()
        h.waitFor { recordings.adapter().data.size == 1 }
        recordings.menuAction(R.id.recording_item_export)
        val activity = shadowOf(h.activity.get())
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        // The export request must come with request code 20004 for its result to be handled.
        assertEquals(20004, request.requestCode)
        val target = File(h.app.cacheDir, "exported.mp3")
        // The result names a file URI in the cache directory as the chosen document; it is
        // delivered at the real API level, and the exported bytes must match the source exactly.
        h.withRealSdk { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target))) }
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun aFolderWithoutNonEmptyMp3sShowsTheEmptyState() {
        // A zero-length .mp3 and a non-mp3 file together must count as no recordings.
        File(dir, "empty.mp3").createNewFile()
        File(dir, "notes.txt").writeText("not a recording")
        val recordings = openRecordings()
        h.waitFor { recordings.viewModel.isEmpty.value == true }
        assertEquals(MultiStateView.ViewState.EMPTY,
            recordings.requireView().findViewById<MultiStateView>(R.id.multiStateView).viewState)
    }
}
