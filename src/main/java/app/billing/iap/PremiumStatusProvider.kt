/*
 * Supplies premium-status LiveData as a callable, opening the local billing database on the
 * repository first if it has not been set.
 */
package app.billing.iap

import androidx.lifecycle.LiveData
import app.billing.model.PremiumStatus
import app.billing.model.premiumStatus
import easy.radio.scanner.tuner.fmradio.iap.db.LocalBillingDb

class PremiumStatusProvider(
         private val repository: BillingRepository
) : () -> LiveData<PremiumStatus?> {
    override fun invoke(): LiveData<PremiumStatus?> {
        if (repository.db == null)
        {
            repository.db = LocalBillingDb.getInstance(repository.application)
        }
        return repository.db!!.premiumStatusDao().premiumStatus
    }
}
