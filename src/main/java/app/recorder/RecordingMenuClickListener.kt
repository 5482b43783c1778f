/*
 * Handles a tap on a row's more button by showing the menu_recorded popup anchored to that button;
 * RecordingMenuListener gets the fragment and the row's file path to act on the chosen item.
 */
package app.recorder

import android.view.View
import android.widget.PopupMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment

class RecordingMenuClickListener(private val fragment: RecordingsFragment)
    : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as Recording
        val filePath = item.filePath

        val popupMenu = PopupMenu(fragment.requireContext(), view)
        popupMenu.inflate(R.menu.menu_recorded)

        // The path is taken when the menu opens, so the action applies to this row's file.
        val listener = RecordingMenuListener(fragment, filePath)
        popupMenu.setOnMenuItemClickListener(listener)
        popupMenu.show()
    }
}
