/*
 * A singleton, reached through getInstance. startDataSourceConnections must run first: it opens
 * the database and builds the client, and the client's setup callback then loads subscription
 * details and owned purchases. Purchases from the flow launched by makePurchase and from
 * queryPurchasesAsync both go through processPurchases. That method hands new purchases to
 * PurchaseAcknowledgeListener for acknowledgement and disburses already acknowledged ones on the
 * IO scope. The repository is both the purchases listener and the connection listener, so every
 * disconnection triggers a reconnect.
 */
package app.billing.iap

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import app.billing.model.AugmentedSkuDetails
import app.billing.model.PremiumStatus
import app.billing.model.insertOrUpdate
import app.prefs.UserPrefs
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import easy.radio.scanner.tuner.fmradio.iap.db.LocalBillingDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.AugmentedSkuLiveDataProvider

/**
 * Play Billing for the premium subscriptions: connects the billing client, keeps the product
 * details and the entitlement in LocalBillingDb, buys and acknowledges.
 */
class BillingRepository private constructor(@JvmField val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    @JvmField
    val context: Context = application
    /**
     * Null until startDataSourceConnections runs. Every use goes through ?., so calls made before
     * then do nothing.
     */
    var playStoreBillingClient: BillingClient? = null
    /**
     * Set by startDataSourceConnections. The SKU insert and getDatabase use !! and throw before
     * then.
     */
    @JvmField
    var db: LocalBillingDb? = null

    /** The subscription products; remote config may replace them (updateSubSkus). */
    val proSkus = mutableListOf("radio.app.pro.p1w", "radio.app.pro.p1m", "radio.app.pro.p1y")
    /**
     * SupervisorJob keeps one failed database write from cancelling the others launched on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Null (as a Java LiveData may hold) until a status is stored. */
    @Suppress("UNCHECKED_CAST")
    val premiumStatus: LiveData<PremiumStatus> by lazy { PremiumStatusProvider(this)() as LiveData<PremiumStatus> }
    val skuDetails: LiveData<List<AugmentedSkuDetails>> by lazy(AugmentedSkuLiveDataProvider(1, this))

    fun updateSubSkus(skus: List<String>) {
        // An empty list keeps the current SKUs; otherwise they are replaced wholesale. The change
        // takes effect at the next billing setup, when onBillingSetupFinished copies the list.
        if (skus.isNotEmpty()) {
            proSkus.clear()
            proSkus.addAll(skus)
        }
    }

    fun startDataSourceConnections() {
        // An existing db is reused, but a new client is built on every call.
        if (db == null) db = LocalBillingDb.getInstance(application)
        playStoreBillingClient = BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToPlayBillingService()
    }

    private fun connectToPlayBillingService(): Boolean {
        val client = playStoreBillingClient ?: return false
        // Returns true only when a connection was started; a ready client, or no client at all,
        // returns false.
        if (!client.isReady) {
            client.startConnection(this)
            return true
        }
        return false
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // proSkus is copied, so a later updateSubSkus cannot change the list during the query.
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, proSkus.toList())
            // Purchases are queried only after setup succeeds. A failed setup is logged and not
            // retried here.
            queryPurchasesAsync()
        } else {
            Timber.d(billingResult.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        connectToPlayBillingService()
    }

    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        playStoreBillingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Each detail is written in its own insertOrUpdate transaction on the IO scope,
                // off the callback.
                skuDetailsList?.let { list ->
                    scope.launch { list.forEach { db!!.skuDetailsDao().insertOrUpdate(it) } }
                }
            } else {
                Timber.e(billingResult.debugMessage)
            }
        }
    }

    /** Owned purchases are processed again, so an entitlement comes back after a reinstall. */
    fun queryPurchasesAsync() {
        val result = playStoreBillingClient?.queryPurchases(BillingClient.SkuType.SUBS) ?: return
        // A null purchases list processes nothing.
        result.purchasesList?.let { processPurchases(it) }
    }

    private fun processPurchases(purchases: List<Purchase>) {
        // Purchases in pending or any other state are skipped here.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            // Settings offers to manage or renew a subscription whose auto-renewal was cancelled.
            UserPrefs.user.putBoolean("auto_renew_cancelled", !purchase.isAutoRenewing)
            // Already acknowledged purchases are disbursed at once. Others are acknowledged first,
            // and the listener receives the purchase together with this repository.
            if (purchase.isAcknowledged) {
                scope.launch { disburseNonConsumableEntitlement(purchase) }
            } else {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                playStoreBillingClient?.acknowledgePurchase(params, PurchaseAcknowledgeListener(purchase, this))
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.let { processPurchases(it) }
            // Instead of failing, the owned purchases are read again so the entitlement is
            // restored.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryPurchasesAsync()
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            else -> Timber.i(billingResult.debugMessage)
        }
    }

    fun makePurchase(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        // Without originalJson the SkuDetails cannot be rebuilt, so no purchase flow starts.
        val skuDetails = SkuDetails(augmentedSkuDetails.originalJson ?: return)
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The outcome arrives later in onPurchasesUpdated, not here.
        playStoreBillingClient?.launchBillingFlow(activity, params)
    }

    companion object {
        /**
         * Volatile makes the published instance visible to every thread, and the second check
         * inside synchronized stops two threads from both creating one.
         */
        @Volatile
        private var instance: BillingRepository? = null

        /**
         * The first caller's Application is kept, and later arguments are ignored.
         */
        fun getInstance(application: Application): BillingRepository =
            instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }

        /**
         * Throws until startDataSourceConnections has set db.
         */
        @JvmStatic
        fun getDatabase(repository: BillingRepository): LocalBillingDb = repository.db!!
    }
}
