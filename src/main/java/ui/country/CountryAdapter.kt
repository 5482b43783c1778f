package ui.country

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import easy.radio.scanner.tuner.fmradio.R
import w.b.a.a.a.b
import w.b.a.a.a.d

class CountryAdapter<T> : b<T, d>(R.layout.item_country, null) {

  var selectedItem: T? = null

  override fun b(viewHolder: d, item: T) {
    with(viewHolder) {
      w(android.R.id.text1, item.toString())
      // Compared with equals, so any item equal to the selection is checked too.
      val isChecked = item == selectedItem
      (t<View>(android.R.id.text1) as? Checkable)?.run { this.isChecked = isChecked }
    }
  }

  override fun h(view: View?, position: Int) {
    super.h(view, position)
    view?.findViewById<CheckedTextView>(android.R.id.text1)?.run {
      // The full rebind below resets every row from selectedItem, so clicking the checked row
      // leaves it checked.
      isChecked = !isChecked
      selectedItem = this@CountryAdapter.d(position)
      this@CountryAdapter.notifyDataSetChanged()
    }
  }
}
