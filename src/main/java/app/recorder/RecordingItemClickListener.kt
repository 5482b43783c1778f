package app.recorder

import android.content.Intent
import android.view.View
import app.network.EventTracker
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment
import java.io.File

class RecordingItemClickListener(private val fragment: RecordingsFragment) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes the adapter holds only Recording items.
        val item = adapter.getItem(position) as Recording
        val filePath = item.filePath
        EventTracker.logAction("play_recording")
        EventTracker.logEvent("recording", "rec_play")
        val i = Intent(Intent.ACTION_VIEW)
        val intent = i.setDataAndType(
                File(filePath).createFileUri(fragment.requireContext()), "audio/*"
        ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.requireActivity().tryShowActivity(intent)
    }
}
