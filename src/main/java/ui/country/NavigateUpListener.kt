/*
 * Click handler that moves the given country fragment up one level through its NavController.
 */
package ui.country

import android.view.View
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment

class NavigateUpListener(private val fragment: CountryFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.findNavController().navigateUp()
    }
}
