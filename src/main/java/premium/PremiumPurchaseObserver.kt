/*
 * Reacts to premium status changes. Once the user is entitled, it records the premium_user flag,
 * leaves the premium screen by navigating up, and logs "iap_ret" with the selected SKU.
 */
package premium

import androidx.lifecycle.Observer
import app.network.EventTracker
import app.billing.model.PremiumStatus
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import androidx.navigation.fragment.NavHostFragment

class PremiumPurchaseObserver(
    private val fragment: PremiumFragment,
) : Observer<PremiumStatus> {

    override fun onChanged(status: PremiumStatus?) {
        // A null or non-entitled status changes nothing.
        if (status != null && status.entitled) {
            // The flag is written only when it is still false.
            if (!UserPrefs.prefs.getBoolean("premium_user", false)) {
                UserPrefs.prefs.putBoolean("premium_user", true)
            }

            NavHostFragment.findNavController(fragment).navigateUp()

            // The SKU is read from the view model after navigating up and can be null.
            EventTracker.logEvent(
                "iap_ret",
                fragment.viewModel.selectedSku.value,
                value = 0L
            )
        }
    }
}
