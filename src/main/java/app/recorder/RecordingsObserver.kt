/*
 * Applies each new recordings list to the fragment's RecyclerView by diffing the adapter's current
 * data against it with ListItemDiffCallback, then swapping the data and dispatching the row
 * changes. A null list is ignored.
 */
package app.recorder

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.diff.ListItemDiffCallback
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment

class RecordingsObserver(private val fragment: RecordingsFragment) : Observer<List<Recording>> {

    override fun onChanged(newList: List<Recording>?) {
        if (newList != null) {
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.list)
            val adapter = recyclerView.adapter as RecordingAdapter
            // Read before setNewData replaces it, so the diff compares the previous contents
            // against the new list.
            val oldList = adapter.data
            val diffCallback = ListItemDiffCallback(oldList, newList)
            // True asks DiffUtil to detect moved items as well.
            val calculateDiff = DiffUtil.calculateDiff(diffCallback, true)
            adapter.setNewData(newList)
            calculateDiff.dispatchUpdatesTo(adapter)
        }
    }
}
