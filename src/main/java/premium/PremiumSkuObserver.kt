/*
 * Passes each newly selected SKU, along with the fragment, to
 * PremiumFragment.updateOptionSelection.
 */
package premium

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment

class PremiumSkuObserver(
    private val fragment: PremiumFragment,
) : Observer<String> {

    override fun onChanged(sku: String) {
        PremiumFragment.updateOptionSelection(fragment, sku)
    }
}
