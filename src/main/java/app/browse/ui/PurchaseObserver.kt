/*
 * Starts a purchase of productId when SKU details arrive, using the fragment's billing view model
 * and activity; the fragment's loaded flag makes the first emission only mark the list as loaded.
 */
package app.browse.ui

import androidx.lifecycle.Observer
import app.billing.iap.BillingViewModel
import app.billing.model.AugmentedSkuDetails
import easy.radio.scanner.tuner.fmradio.ui.browse.BrowseFragment

class PurchaseObserver<T>(private val fragment: BrowseFragment, private val productId: String): Observer<Any> {
    override fun onChanged(skuDetailsList: Any?) {

        skuDetailsList as List<AugmentedSkuDetails>

        // The first emission only marks the list as loaded
        if (!fragment.loaded.getAndSet(true)) {
            return
        }

        // An empty details list starts no purchase.
        if (skuDetailsList.isNotEmpty()) {

            val billingViewModel = fragment.viewModel
            val activity = fragment.requireActivity()

            billingViewModel.makePurchase(activity, productId)

        }
    }
}
