/*
 * A list adapter that checks the row whose item equals selectedItem. A click makes the clicked
 * item the selection and rebinds every row. Rows show item.toString(). With selectedItem null, no
 * non-null item is checked.
 */
package ui.country

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import easy.radio.scanner.tuner.fmradio.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SingleChoiceAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_list_single_choice, null) {

  var selectedItem: T? = null

  /**
   * Runs for each bound row, so every rebind rewrites each row's check mark from selectedItem.
   */
  override fun convert(viewHolder: BaseViewHolder, item: T) {
    with(viewHolder) {
      setText(android.R.id.text1, item.toString())
      // Compared with equals, so any item equal to the selection is checked too.
      val isChecked = item == selectedItem
      (getView<View>(android.R.id.text1) as? Checkable)?.run { this.isChecked = isChecked }
    }
  }

  override fun setOnItemClick(view: View?, position: Int) {
    super.setOnItemClick(view, position)
    // A null view, or one without text1, leaves the selection unchanged.
    view?.findViewById<CheckedTextView>(android.R.id.text1)?.run {
      // The full rebind below resets every row from selectedItem, so clicking the checked row
      // leaves it checked.
      isChecked = !isChecked
      selectedItem = this@SingleChoiceAdapter.getItem(position)
      this@SingleChoiceAdapter.notifyDataSetChanged()
    }
  }
}
