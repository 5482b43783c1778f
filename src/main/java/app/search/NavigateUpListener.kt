/*
 * Click handler that navigates up from the search fragment through its NavController, whichever
 * view was clicked.
 */
package app.search

import android.view.View
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment

class NavigateUpListener(private val fragment: SearchFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.findNavController().navigateUp()
    }
}
