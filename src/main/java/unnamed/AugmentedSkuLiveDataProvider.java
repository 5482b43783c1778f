/*
 * Builds Room LiveData lists of AugmentedSkuDetails for a BillingRepository owner: kind 0 yields
 * rows whose type is 'inapp', and kind 1 yields rows whose type is 'subs'. Each invoke opens the
 * LocalBillingDb singleton on the repository if its db field is still null, takes the SKU DAO and
 * builds a query with no bind arguments. It then asks the database's invalidation tracker for
 * LiveData that watches the AugmentedSkuDetails table, so writes to that table make Room rerun the
 * callable and push a new list.
 */
package unnamed;

import androidx.lifecycle.LiveData;

import app.billing.iap.BillingRepository;
import app.billing.model.AugmentedSkuDaoImpl;
import app.billing.model.AugmentedSkuDetails;
import app.billing.model.AugmentedSkuInAppCallable;
import app.billing.model.AugmentedSkuSubsCallable;

import easy.radio.scanner.tuner.fmradio.iap.db.LocalBillingDb;

import java.util.List;
import java.util.Objects;

import androidx.room.RoomSQLiteQuery;

import kotlin.jvm.functions.Function0;

public final class AugmentedSkuLiveDataProvider implements Function0<LiveData<List<? extends AugmentedSkuDetails>>> {
    public final Object owner;
    public final int kind;

    @Override
    public final LiveData<List<? extends AugmentedSkuDetails>> invoke() {
        switch (this.kind) {
            case 0: {
                // Lazy open: the database is obtained from the repository's context on first use
                // and kept in the db field for later calls.
                if (((BillingRepository) this.owner).db == null) {
                    ((BillingRepository) this.owner).db = LocalBillingDb.Companion.getInstance(((BillingRepository) this.owner).context);
                }
                // The cast needs the generated DAO implementation, because its db field supplies
                // the invalidation tracker used below.
                AugmentedSkuDaoImpl dao = (AugmentedSkuDaoImpl) BillingRepository.getDatabase((BillingRepository) this.owner).skuDetailsDao();
                Objects.requireNonNull(dao);
                // The type filter is a literal in the SQL, so the query takes zero bind arguments.
                // Each column is aliased to its own name.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `AugmentedSkuDetails`.`canPurchase` AS `canPurchase`, `AugmentedSkuDetails`.`sku` AS `sku`, `AugmentedSkuDetails`.`type` AS `type`, `AugmentedSkuDetails`.`price` AS `price`, `AugmentedSkuDetails`.`title` AS `title`, `AugmentedSkuDetails`.`freeTrialPeriod` AS `freeTrialPeriod`, `AugmentedSkuDetails`.`subscriptionPeriod` AS `subscriptionPeriod`, `AugmentedSkuDetails`.`description` AS `description`, `AugmentedSkuDetails`.`originalJson` AS `originalJson` FROM AugmentedSkuDetails WHERE type = 'inapp'",
                        0);
                // The table array is what the tracker watches, and false means the callable does
                // not run inside a transaction.
                return dao.db.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuInAppCallable(dao, query));
            }
            case 1: {
                if (((BillingRepository) this.owner).db == null) {
                    ((BillingRepository) this.owner).db = LocalBillingDb.Companion.getInstance(((BillingRepository) this.owner).context);
                }
                AugmentedSkuDaoImpl dao = (AugmentedSkuDaoImpl) BillingRepository.getDatabase((BillingRepository) this.owner).skuDetailsDao();
                Objects.requireNonNull(dao);
                // Same steps as kind 0, but it filters on 'subs' and maps rows through the
                // subscription callable.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `AugmentedSkuDetails`.`canPurchase` AS `canPurchase`, `AugmentedSkuDetails`.`sku` AS `sku`, `AugmentedSkuDetails`.`type` AS `type`, `AugmentedSkuDetails`.`price` AS `price`, `AugmentedSkuDetails`.`title` AS `title`, `AugmentedSkuDetails`.`freeTrialPeriod` AS `freeTrialPeriod`, `AugmentedSkuDetails`.`subscriptionPeriod` AS `subscriptionPeriod`, `AugmentedSkuDetails`.`description` AS `description`, `AugmentedSkuDetails`.`originalJson` AS `originalJson` FROM AugmentedSkuDetails WHERE type = 'subs'",
                        0);
                return dao.db.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuSubsCallable(dao, query));
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException when invoke is called.
                throw null;
        }
    }

    public AugmentedSkuLiveDataProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
