/*
 * Handles item taps in the countries list by passing the tapped Country, as the key_country
 * argument, to country_fragment through the fragment's navigation controller.
 */
package app.browse.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.ui.browse.AllFragment

/** Opens the tapped country's stations. */
class CountryClickListener(private val fragment: AllFragment) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Adapter items must be Country; any other item type throws.
        val country = adapter.getItem(position) as Country
        fragment.findNavController().navigate(R.id.country_fragment, bundleOf("key_country" to country))
    }
}
