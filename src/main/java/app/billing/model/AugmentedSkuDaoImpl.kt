/*
 * Hand-written Room access to the AugmentedSkuDetails rows. setEntitled sets canPurchase for one
 * SKU, and insertOrUpdate stores product details from the billing client without losing that flag.
 * The callables read the rows back for LiveData. The extension functions let callers that hold an
 * AugmentedSkuDao reach these methods by casting. Every write runs in its own transaction and
 * asserts that it is not inside a suspending one.
 */
package app.billing.model

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.Callable

/**
 * AugmentedSkuDetails table of LocalBillingDb.
 */
class AugmentedSkuDaoImpl(@JvmField val db: RoomDatabase) : AugmentedSkuDao {

    fun setEntitled(sku: String, canPurchase: Boolean) {
        db.assertNotSuspendingTransaction()
        // An unknown sku updates no rows and inserts nothing.
        val stmt = db.compileStatement("UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?")
        // Booleans are stored as 1 and 0.
        stmt.bindLong(1, if (canPurchase) 1L else 0L)
        stmt.bindString(2, sku)
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Stores the details; a product already stored keeps its canPurchase, a new one may be bought. */
    fun insertOrUpdate(skuDetails: SkuDetails) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // The read and the replace share one transaction, so the flag that was read is the one
            // written back.
            val canPurchase = db.query("SELECT canPurchase FROM AugmentedSkuDetails WHERE sku = ?", arrayOf(skuDetails.sku))
                .use { if (it.moveToFirst()) it.getInt(0) != 0 else true }
            // REPLACE rewrites the whole row on a key conflict, which is why canPurchase is read
            // first.
            val stmt = db.compileStatement("INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`freeTrialPeriod`,`subscriptionPeriod`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?,?,?)")
            stmt.bindLong(1, if (canPurchase) 1L else 0L)
            // The strings bind from index 2 in the order of the column list after canPurchase: i=0
            // (sku) binds to 2, i=7 (originalJson) binds to 9.
            listOf(skuDetails.sku, skuDetails.type, skuDetails.price, skuDetails.title, skuDetails.freeTrialPeriod,
                skuDetails.subscriptionPeriod, skuDetails.description, skuDetails.originalJson).forEachIndexed { i, value ->
                if (value == null) stmt.bindNull(i + 2) else stmt.bindString(i + 2, value)
            }
            stmt.executeInsert()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}

/** LocalBillingDb.skuDetailsDao() is an AugmentedSkuDaoImpl. */
fun AugmentedSkuDao.setEntitled(sku: String, canPurchase: Boolean) = (this as AugmentedSkuDaoImpl).setEntitled(sku, canPurchase)

/**
 * Like setEntitled above, this works only when the dao is an AugmentedSkuDaoImpl.
 */
fun AugmentedSkuDao.insertOrUpdate(skuDetails: SkuDetails) = (this as AugmentedSkuDaoImpl).insertOrUpdate(skuDetails)

/** Reads the rows of an AugmentedSkuDetails query, for the LiveData of AugmentedSkuLiveDataProvider. */
open class AugmentedSkuInAppCallable(
    private val dao: AugmentedSkuDaoImpl,
    private val query: RoomSQLiteQuery
) : Callable<List<AugmentedSkuDetails>> {

    // Column indexes are looked up by name, so the query may select the columns in any order, but
    // all nine must be present or getColumnIndexOrThrow throws.
    override fun call(): List<AugmentedSkuDetails> =
        DBUtil.query(dao.db, query, false, null).use { c ->
            fun text(name: String) = c.getColumnIndexOrThrow(name).let { if (c.isNull(it)) null else c.getString(it) }
            val list = ArrayList<AugmentedSkuDetails>(c.count)
            while (c.moveToNext()) {
                list.add(
                    AugmentedSkuDetails(
                        c.getInt(c.getColumnIndexOrThrow("canPurchase")) != 0, text("sku")!!, text("type"),
                        text("price"), text("title"), text("freeTrialPeriod"), text("subscriptionPeriod"),
                        text("description"), text("originalJson")
                    )
                )
            }
            list
        }

    // The query is kept for repeated calls and is released only when the callable is collected.
    protected fun finalize() {
        query.release()
    }
}

/**
 * The same reading behaviour, under a subscriptions name.
 */
class AugmentedSkuSubsCallable(dao: AugmentedSkuDaoImpl, query: RoomSQLiteQuery) : AugmentedSkuInAppCallable(dao, query)
