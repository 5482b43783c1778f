/*
 * DiffUtil callback over two recording lists. A recording keeps its identity by filePath, so a
 * changed path shows up as a removal plus an insertion. Contents are compared with equals.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import app.recorder.Recording

class ListItemDiffCallback(
    val oldItems: List<Recording>,
    val newItems: List<Recording>
) : DiffUtil.Callback() {

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    return oldItems[oldItemPosition].filePath == newItems[newItemPosition].filePath
  }

  override fun getOldListSize(): Int {
    return oldItems.size
  }

  override fun getNewListSize(): Int {
    return newItems.size
  }

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    return oldItems[oldItemPosition] == newItems[newItemPosition]
  }

}
