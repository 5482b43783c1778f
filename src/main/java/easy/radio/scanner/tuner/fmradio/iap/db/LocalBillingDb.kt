/*
 * Room database for billing data that offers premium status, purchase and SKU detail DAOs. One
 * process-wide instance is built lazily by getInstance on a file named purchase_db and then shared
 * by all callers.
 */
package easy.radio.scanner.tuner.fmradio.iap.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.billing.model.PremiumStatusDao
import app.billing.model.PurchaseDao
import app.billing.model.AugmentedSkuDao

abstract class LocalBillingDb : RoomDatabase() {

    abstract fun premiumStatusDao(): PremiumStatusDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun skuDetailsDao(): AugmentedSkuDao


    companion object {
        @Volatile
        private var instance: LocalBillingDb? = null

        fun getInstance(context: Context): LocalBillingDb {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside synchronized stops two threads from both building it.
            // Using applicationContext avoids holding an Activity, and destructive fallback
            // recreates the database when the schema changes without a migration.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    LocalBillingDb::class.java, "purchase_db"
                )
                    .fallbackToDestructiveMigration()
                    .build().also { instance = it }
            }
        }
    }
}
