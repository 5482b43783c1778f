/*
 * When focus arrives, shows the soft keyboard for whichever view inside the watched view holds
 * focus; losing focus does nothing.
 */
package app.search

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment

class SearchFocusListener(private val fragment: SearchFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val focusedView = view!!.findFocus()
            fragment.showKeyboard(focusedView)
        }
    }
}
