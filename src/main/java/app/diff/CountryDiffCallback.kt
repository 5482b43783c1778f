/*
 * DiffUtil callback over two country lists. Items match by code, and a matched item counts as
 * unchanged when the two are equal by ==. DiffUtil passes positions within each list's size.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import easy.radio.scanner.tuner.fmradio.data.Country

class CountryDiffCallback(
    val oldList: List<Country>,
    val newList: List<Country>
) : DiffUtil.Callback() {

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition].code == newList[newItemPosition].code

  override fun getOldListSize() =
      oldList.size

  override fun getNewListSize() =
      newList.size

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition] == newList[newItemPosition]
}
