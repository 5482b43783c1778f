/*
 * Opens the Room database LocalBillingDb, which caches billing data in three tables:
 * AugmentedSkuDetails keyed by sku, purchase_table with an auto-incrementing id and a data text
 * column, and premium_status keyed by id with an entitled flag. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, validates and opens these tables, then passes it
 * to the configured SupportSQLiteOpenHelper factory. On open, the live database goes into
 * mDatabase and the invalidation tracker starts over all three tables. clearAllTables empties them
 * in one transaction. Each of the three DAO accessors lazily builds one instance that later calls
 * share.
 */
package easy.radio.scanner.tuner.fmradio.iap.db;

import android.content.Context;

import app.billing.model.AugmentedSkuDaoImpl;
import app.billing.model.PremiumStatusDao;
import app.billing.model.PurchaseDao;
import app.billing.model.PremiumStatusDaoImpl;
import app.billing.model.PurchaseDaoImpl;
import app.billing.model.AugmentedSkuDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings("ALL") public final class LocalBillingDb_Impl extends LocalBillingDb {
  /**
   * The three DAO fields are volatile so that the unlocked reads in their accessors see an
   * instance another thread has fully set.
   */
  public volatile PremiumStatusDao _premiumStatusDao;

  public volatile AugmentedSkuDao _skuDetailsDao;

  public volatile PurchaseDao _purchaseDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to Delegate is this database's schema version; the tables below describe that
    // version's layout.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku is the primary key, and canPurchase is the only other NOT NULL column; the
        // descriptive text columns may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `freeTrialPeriod` TEXT, `subscriptionPeriod` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        // With AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted; each
        // purchase is stored as one row of text in data.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        // id is the primary key, so there is at most one entitled value per id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 keeps a single row; the stored string must equal the first
        // string passed to RoomOpenHelper below, which compares them when the file opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb225b9202d214516d3a209ae437b584')");
      }

      // Dropping all three tables discards cached SKU details, purchases and premium status
      // together. Any null entry in mCallbacks throws NullPointerException.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
        _db.execSQL("DROP TABLE IF EXISTS `premium_status`");
        if (LocalBillingDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (LocalBillingDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker so the same open handle is in
        // place when tracking starts.
        LocalBillingDb_Impl.this.mDatabase = _db;
        LocalBillingDb_Impl.this.internalInitInvalidationTracker(_db);
        if (LocalBillingDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected layouts must match createAllTables table by table. The tables are checked
        // in order, and the first mismatch returns at once, so later tables are then not
        // inspected.
        final HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<String, TableInfo.Column>(9);
        _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, 1));
        // sku has primary key position 1; the columns created without NOT NULL are declared with
        // notNull false to match.
        _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
        _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("freeTrialPeriod", new TableInfo.Column("freeTrialPeriod", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("subscriptionPeriod", new TableInfo.Column("subscriptionPeriod", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
        // A difference such as a column that has become nullable, or a changed type, fails
        // validation here, with both layouts in the message.
        if (! _infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(easy.radio.scanner.tuner.fmradio.iap.db.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsCachedPurchase = new HashMap<String, TableInfo.Column>(2);
        // id is the only key column of purchase_table (position 1), and data must be non-null.
        _columnsCachedPurchase.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCachedPurchase.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedPurchase = new TableInfo("purchase_table", _columnsCachedPurchase, _foreignKeysCachedPurchase, _indicesCachedPurchase);
        final TableInfo _existingCachedPurchase = TableInfo.read(_db, "purchase_table");
        if (! _infoCachedPurchase.equals(_existingCachedPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "purchase_table(easy.radio.scanner.tuner.fmradio.iap.db.CachedPurchase).\n"
                  + " Expected:\n" + _infoCachedPurchase + "\n"
                  + " Found:\n" + _existingCachedPurchase);
        }
        final HashMap<String, TableInfo.Column> _columnsPremiumStatus = new HashMap<String, TableInfo.Column>(2);
        _columnsPremiumStatus.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0, null, 1));
        // id is the key column, position 1, even though entitled is declared before it.
        _columnsPremiumStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPremiumStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPremiumStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPremiumStatus = new TableInfo("premium_status", _columnsPremiumStatus, _foreignKeysPremiumStatus, _indicesPremiumStatus);
        final TableInfo _existingPremiumStatus = TableInfo.read(_db, "premium_status");
        if (! _infoPremiumStatus.equals(_existingPremiumStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "premium_status(easy.radio.scanner.tuner.fmradio.iap.db.PremiumStatus).\n"
                  + " Expected:\n" + _infoPremiumStatus + "\n"
                  + " Found:\n" + _existingPremiumStatus);
        }
        // Reached only when all three tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bb225b9202d214516d3a209ae437b584", "be67c70b53294db67a59cde77e27af94");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Checked before the factory runs, because the helper configuration builder is started from
    // this context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper is built directly from the configured factory type
    final SupportSQLiteOpenHelper.Factory _factory = configuration.sqliteOpenHelperFactory;
    final SupportSQLiteOpenHelper _helper = _factory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All three tables are tracked, so a write to any one of them notifies observers of that
    // table; no shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AugmentedSkuDetails","purchase_table","premium_status");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes below touch the disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction. If one throws, setTransactionSuccessful is
      // skipped and endTransaction in finally rolls back, so either all tables are emptied or none
      // are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
      _db.execSQL("DELETE FROM `purchase_table`");
      _db.execSQL("DELETE FROM `premium_status`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public PremiumStatusDao premiumStatusDao() {
    // The unlocked read is the fast path; the second null check inside synchronized stops two
    // threads from each building a PremiumStatusDaoImpl.
    if (_premiumStatusDao != null) {
      return _premiumStatusDao;
    } else {
      synchronized(this) {
        if(_premiumStatusDao == null) {
          _premiumStatusDao = new PremiumStatusDaoImpl(this);
        }
        return _premiumStatusDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    // Same pattern, locking on this like the other accessors, so only one PurchaseDaoImpl is ever
    // stored.
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDaoImpl(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  public AugmentedSkuDao skuDetailsDao() {
    // Same pattern again, so that at most one AugmentedSkuDaoImpl is stored and returned.
    if (_skuDetailsDao != null) {
      return _skuDetailsDao;
    } else {
      synchronized(this) {
        if(_skuDetailsDao == null) {
          _skuDetailsDao = new AugmentedSkuDaoImpl(this);
        }
        return _skuDetailsDao;
      }
    }
  }
}
