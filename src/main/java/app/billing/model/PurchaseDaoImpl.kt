/*
 * insertPurchase is the only operation. Each call writes one row in its own transaction, asserting
 * that no suspending transaction is open, and the Purchase is wrapped in a PurchaseHolder on the
 * way.
 */
package app.billing.model

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.android.billingclient.api.Purchase

/**
 * purchase_table of LocalBillingDb: each purchase as a PurchaseHolder row, its data stored in the
 * PurchaseKeys form.
 */
class PurchaseDaoImpl(@JvmField val db: RoomDatabase) : PurchaseDao {

    private val insertionAdapter = object : EntityInsertionAdapter<PurchaseHolder>(db) {
        // nullif(?, 0) stores an index of 0 as NULL, so the database generates the id instead of
        // storing 0. Any other index is written as given and replaces the row with that id.
        override fun createQuery() = "INSERT OR REPLACE INTO `purchase_table` (`id`,`data`) VALUES (nullif(?, 0),?)"

        override fun bind(stmt: SupportSQLiteStatement, value: PurchaseHolder) {
            stmt.bindLong(1, value.index.toLong())
            // A new PurchaseKeys is created for every row that is bound.
            stmt.bindString(2, PurchaseKeys().buildKey(value.data))
        }
    }

    fun insertPurchase(purchase: Purchase) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // Throws ClassCastException when reached through a PurchaseDao that is not this
            // implementation.
            insertionAdapter.insert(PurchaseHolder(purchase))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}

/** LocalBillingDb.purchaseDao() is a PurchaseDaoImpl. */
fun PurchaseDao.insertPurchase(purchase: Purchase) = (this as PurchaseDaoImpl).insertPurchase(purchase)
