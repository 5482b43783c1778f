/*
 * Writes and observes the premium_status row. insertPurchase replaces the row for an entitlement's
 * level inside a transaction. premiumStatus returns a new LiveData on each read, and that LiveData
 * re-runs its query whenever Room reports the table as changed. The extension members expose both
 * to callers that hold a PremiumStatusDao.
 */
package app.billing.model

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * premium_status of LocalBillingDb: one row, keyed by the entitlement's level (1).
 */
class PremiumStatusDaoImpl(@JvmField val db: RoomDatabase) : PremiumStatusDao {

    /**
     * INSERT OR REPLACE keyed by id, so storing again for the same level overwrites the entitled
     * flag.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<EntitlementBase>(db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `premium_status` (`entitled`,`id`) VALUES (?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: EntitlementBase) {
            // Only PremiumStatus values can be bound; any other EntitlementBase throws
            // ClassCastException.
            stmt.bindLong(1, if ((value as PremiumStatus).entitled) 1L else 0L)
            stmt.bindLong(2, value.level.toLong())
        }
    }

    fun insertPurchase(entity: EntitlementBase) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertionAdapter.insert(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Null until a status is stored. */
    val premiumStatus: LiveData<PremiumStatus?>
        get() = db.invalidationTracker.createLiveData(arrayOf("premium_status"), false) {
            // The query runs off the main thread each time the table is invalidated; false means
            // it is not wrapped in a transaction.
            db.query("SELECT * FROM premium_status LIMIT 1", null).use { cursor ->
                if (cursor.moveToFirst()) {
                    PremiumStatus(cursor.getInt(cursor.getColumnIndexOrThrow("entitled")) != 0).apply {
                        // level is read back from the id column, mirroring how bind writes it.
                        level = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    }
                } else null
            }
        }
}

/** LocalBillingDb.premiumStatusDao() is a PremiumStatusDaoImpl. */
fun PremiumStatusDao.insertPurchase(entity: EntitlementBase) = (this as PremiumStatusDaoImpl).insertPurchase(entity)

val PremiumStatusDao.premiumStatus: LiveData<PremiumStatus?> get() = (this as PremiumStatusDaoImpl).premiumStatus
