/*
 * Exposes the shared billing repository's premium status and SKU details to the UI and tracks
 * which SKU is selected. Creation seeds the selection and product list from remote config before
 * starting the repository's connections. Purchases resolve a SKU against the loaded details, and
 * clearing the model ends the billing connection.
 */
package app.billing.iap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.billing.model.AugmentedSkuDetails
import app.billing.model.PremiumStatus
import app.prefs.RemoteConfigs

class BillingViewModel constructor(
         application: Application
) : AndroidViewModel(
    application) {

    private val repository: BillingRepository = BillingRepository.getInstance(application)
    val premiumStatus: LiveData<PremiumStatus>
    val skuDetails: LiveData<List<AugmentedSkuDetails>>
    val mutableSelectedSku: MutableLiveData<String?> = MutableLiveData()
    val selectedSku: LiveData<String?> = mutableSelectedSku

    override fun onCleared() {
        repository.playStoreBillingClient?.endConnection()
    }

    init {
        //set the default value
        mutableSelectedSku.value = RemoteConfigs.getPremiumProducts()?.popular ?: "radio.app.pro.p1y"
        RemoteConfigs.getPremiumProducts()?.products?.let {
            repository.updateSubSkus(it)
        }
        repository.startDataSourceConnections()
        premiumStatus = repository.premiumStatus
        skuDetails = repository.skuDetails
    }

    /**
     * An explicit SKU wins; otherwise the selected id is matched in the loaded details, and
     * nothing happens if the details are not loaded yet or lack that id.
     */
    fun makePurchase(
             activity: android.app.Activity, 
             augmentedSkuDetails: AugmentedSkuDetails? = null
    )
    {
        //otherwise buy the currently selected SKU
        (augmentedSkuDetails?.let { chosenSku -> repository.makePurchase(activity, chosenSku) }) ?: kotlin.run {
            val first = skuDetails.value?.find {
                it.sku == selectedSku.value
            }
            if (first != null) repository.makePurchase(activity, first)
        }
    }

    fun makePurchase(activity: android.app.Activity, sku: String) {
        // Does nothing when the id is absent from the loaded details.
        skuDetails.value?.find { it.sku == sku }?.let { repository.makePurchase(activity, it) }
    }
}
