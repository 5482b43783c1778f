/*
 * DiffUtil callback over two station lists. Stations match by feedId, and a matched station counts
 * as changed when == finds a difference, which prompts DiffUtil to report it for rebinding.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import easy.radio.scanner.tuner.fmradio.data.Station

class StationDiffCallback(
    val oldList: List<Station>,
    val newList: List<Station>
) : DiffUtil.Callback() {

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition].feedId == newList[newItemPosition].feedId

  override fun getOldListSize() =
      oldList.size

  override fun getNewListSize() =
      newList.size

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition] == newList[newItemPosition]
}
