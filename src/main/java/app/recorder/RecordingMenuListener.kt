/*
 * Handles the popup menu for one recording, identified by its file path: export, delete, share and
 * rename. Each action first logs a "recording" event. Export and share hand the file to another
 * activity through an intent. Delete and rename change the file on disk and then ask the
 * fragment's view model to refresh.
 */
package app.recorder

import android.content.Intent
import android.view.MenuItem
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment
import kotlinx.coroutines.launch
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import java.io.File

class RecordingMenuListener(
    val fragment: RecordingsFragment,
    val filePath: String
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.recording_item_export -> {
                EventTracker.logEventWithDefaults("recording", "rec_export")
                // ACTION_CREATE_DOCUMENT lets the user choose where to save. The current file name
                // is offered as the default title, and the type is fixed to audio/mpeg.
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("audio/mpeg")
                    .putExtra(Intent.EXTRA_TITLE, File(filePath).name)
                // The path is kept on the fragment's secondaryViewModel before the picker starts,
                // because the intent itself carries only the file name.
                fragment.secondaryViewModel.feedId = filePath
                launchActivity(fragment.requireActivity(), intent, MainActivity.REQUEST_EXPORT_RECORDING)
            }
            R.id.recording_item_delete -> {
                EventTracker.logEventWithDefaults("recording", "rec_delete")
                fragment.viewModel.viewModelScope.launch {
                    File(filePath).delete()
                }
                fragment.viewModel.refresh()
            }
            R.id.recording_item_share -> {
                EventTracker.logEventWithDefaults("recording", "rec_share")
                // The file goes out as a URI from createFileUri. The read-grant flag lets the
                // receiving app open it, and the wildcard type lets any app offer to take it.
                val intent = Intent(Intent.ACTION_SEND)
                    .setType("*/*")
                    .putExtra(
                        Intent.EXTRA_STREAM,
                        File(filePath).createFileUri(fragment.requireContext())
                    )
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                launchActivity(fragment.requireContext(), intent, -1)
            }
            R.id.recording_item_rename -> {
                EventTracker.logEventWithDefaults("recording", "rec_rename")
                // The name is asked for without its extension; an empty one changes nothing.
                val name = EditText(fragment.requireContext()).apply { setText(File(filePath).nameWithoutExtension) }
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.recording_rename)
                    .setView(name)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        if (name.text.isNotBlank()) {
                            // The new file always ends in .mp3 and stays in the same folder, so
                            // "/rec/a.mp3" renamed to "b" becomes "/rec/b.mp3".
                            File(filePath).renameTo(File(File(filePath).parentFile, "${name.text}.mp3"))
                            fragment.viewModel.refresh()
                        }
                    }
                    .show()
            }
        }
        // Every click is reported as handled, including item ids not matched above.
        return true
    }


}
