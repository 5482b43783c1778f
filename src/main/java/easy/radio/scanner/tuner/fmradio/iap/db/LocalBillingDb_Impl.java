package easy.radio.scanner.tuner.fmradio.iap.db;

import android.content.Context;

import app.billing.model.AugmentedSkuDaoImpl;
import app.billing.model.BillingListener;
import app.billing.model.BillingObserver;
import app.billing.model.PremiumDaoImpl;
import app.billing.model.PremiumStatusDao_Impl;
import app.billing.model.SkuMarker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import t.w.g;
import t.w.i;

@SuppressWarnings("ALL") public final class LocalBillingDb_Impl extends LocalBillingDb {
  public volatile BillingListener _skuDetailsDao;

  public volatile SkuMarker _purchaseDao;

  public volatile BillingObserver _premiumStatusDao;

  @Override
  public t.y.a.c e(t.w.a configuration) {
    // The first hash string must stay equal to the identity_hash inserted into room_master_table
    // below. Any schema change to the three tables must update both.
    final i _openCallback = new i(configuration, new i.a(2) {
      // Creates three tables and the hash row. AugmentedSkuDetails is keyed by sku, and only
      // canPurchase and sku are NOT NULL. purchase_table has an AUTOINCREMENT id, and
      // premium_status is keyed by id. The hash sits in a single row with id 42, and INSERT OR
      // REPLACE keeps it single on reruns.
      @Override
      public void a(t.y.a.b _db) {
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `freeTrialPeriod` TEXT, `subscriptionPeriod` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `premium_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((t.y.a.f.a) _db).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb225b9202d214516d3a209ae437b584')");
      }

      // Dropping all three tables discards cached SKU details, purchases and premium status
      // together. Any null entry in h_3 throws NullPointerException.
      @Override
      public void b(t.y.a.b _db) {
        ((t.y.a.f.a) _db).a.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        ((t.y.a.f.a) _db).a.execSQL("DROP TABLE IF EXISTS `purchase_table`");
        ((t.y.a.f.a) _db).a.execSQL("DROP TABLE IF EXISTS `premium_status`");
        if (LocalBillingDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.h_3.get(_i));
          }
        }
      }

      @Override
      public void c(t.y.a.b _db) {
        if (LocalBillingDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.h_3.get(_i));
          }
        }
      }

      @Override
      public void d(t.y.a.b _db) {
        LocalBillingDb_Impl.this.a_4 = _db;
        LocalBillingDb_Impl.this.h(_db);
        if (LocalBillingDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = LocalBillingDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(LocalBillingDb_Impl.this.h_3.get(_i));
          }
        }
      }

      @Override
      public void e(t.y.a.b _db) {
      }

      @Override
      public void f(t.y.a.b _db) {
        t.w.p.b.a(_db);
      }

      // The tables are checked in order AugmentedSkuDetails, purchase_table, premium_status. The
      // first mismatch returns at once, so later tables are not reported in that run.
      @Override
      public i.b g(t.y.a.b _db) {
        // Capacity 9 matches the nine columns. The flags must agree with the CREATE TABLE: true
        // only for canPurchase and sku, and key position 1 only for sku.
        final HashMap<String, t.w.p.c.a> _columnsAugmentedSkuDetails = new HashMap<String, t.w.p.c.a>(9);
        _columnsAugmentedSkuDetails.put("canPurchase", new t.w.p.c.a("canPurchase", "INTEGER", true, 0, null, 1));
        _columnsAugmentedSkuDetails.put("sku", new t.w.p.c.a("sku", "TEXT", true, 1, null, 1));
        // false matches the columns created without NOT NULL. Adding NOT NULL to one side only
        // fails validation.
        _columnsAugmentedSkuDetails.put("type", new t.w.p.c.a("type", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("price", new t.w.p.c.a("price", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("title", new t.w.p.c.a("title", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("freeTrialPeriod", new t.w.p.c.a("freeTrialPeriod", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("subscriptionPeriod", new t.w.p.c.a("subscriptionPeriod", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("description", new t.w.p.c.a("description", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("originalJson", new t.w.p.c.a("originalJson", "TEXT", false, 0, null, 1));
        final HashSet<t.w.p.c.b> _foreignKeysAugmentedSkuDetails = new HashSet<t.w.p.c.b>(0);
        final HashSet<t.w.p.c.d> _indicesAugmentedSkuDetails = new HashSet<t.w.p.c.d>(0);
        final t.w.p.c _infoAugmentedSkuDetails = new t.w.p.c("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final t.w.p.c _existingAugmentedSkuDetails = t.w.p.c.a(_db, "AugmentedSkuDetails");
        if (! _infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          // The message names the table and entity class and prints expected and found
          // descriptions.
          return new i.b(false, "AugmentedSkuDetails(easy.radio.scanner.tuner.fmradio.iap.db.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        final HashMap<String, t.w.p.c.a> _columnsCachedPurchase = new HashMap<String, t.w.p.c.a>(2);
        // id is the only key column, so it has position 1.
        _columnsCachedPurchase.put("id", new t.w.p.c.a("id", "INTEGER", true, 1, null, 1));
        _columnsCachedPurchase.put("data", new t.w.p.c.a("data", "TEXT", true, 0, null, 1));
        final HashSet<t.w.p.c.b> _foreignKeysCachedPurchase = new HashSet<t.w.p.c.b>(0);
        final HashSet<t.w.p.c.d> _indicesCachedPurchase = new HashSet<t.w.p.c.d>(0);
        final t.w.p.c _infoCachedPurchase = new t.w.p.c("purchase_table", _columnsCachedPurchase, _foreignKeysCachedPurchase, _indicesCachedPurchase);
        final t.w.p.c _existingCachedPurchase = t.w.p.c.a(_db, "purchase_table");
        if (! _infoCachedPurchase.equals(_existingCachedPurchase)) {
          return new i.b(false, "purchase_table(easy.radio.scanner.tuner.fmradio.iap.db.CachedPurchase).\n"
                  + " Expected:\n" + _infoCachedPurchase + "\n"
                  + " Found:\n" + _existingCachedPurchase);
        }
        final HashMap<String, t.w.p.c.a> _columnsPremiumStatus = new HashMap<String, t.w.p.c.a>(2);
        // The map is keyed by name, so listing entitled before id does not affect the comparison.
        _columnsPremiumStatus.put("entitled", new t.w.p.c.a("entitled", "INTEGER", true, 0, null, 1));
        _columnsPremiumStatus.put("id", new t.w.p.c.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<t.w.p.c.b> _foreignKeysPremiumStatus = new HashSet<t.w.p.c.b>(0);
        final HashSet<t.w.p.c.d> _indicesPremiumStatus = new HashSet<t.w.p.c.d>(0);
        final t.w.p.c _infoPremiumStatus = new t.w.p.c("premium_status", _columnsPremiumStatus, _foreignKeysPremiumStatus, _indicesPremiumStatus);
        final t.w.p.c _existingPremiumStatus = t.w.p.c.a(_db, "premium_status");
        if (! _infoPremiumStatus.equals(_existingPremiumStatus)) {
          return new i.b(false, "premium_status(easy.radio.scanner.tuner.fmradio.iap.db.PremiumStatus).\n"
                  + " Expected:\n" + _infoPremiumStatus + "\n"
                  + " Found:\n" + _existingPremiumStatus);
        }
        return new i.b(true, null);
      }
    }, "bb225b9202d214516d3a209ae437b584", "be67c70b53294db67a59cde77e27af94");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // A null context stops creation here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper is built directly from the configured factory type
    final t.y.a.f.d _factory = (t.y.a.f.d) configuration.a;
    final t.y.a.c _helper = new t.y.a.f.c(_context, _name, _openCallback);
    return _helper;
  }

  @Override
  public g d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All three tables are passed; no shadow tables or views are declared.
    return new g(this, _shadowTablesMap, _viewTables, "AugmentedSkuDetails","purchase_table","premium_status");
  }

  /**
   * Double-checked lazy creation. Each volatile field is checked without locking first, and all
   * three getters share the lock on this. So only one instance per field is ever built.
   */
  @Override
  public BillingListener purchaseDao() {
    if (_skuDetailsDao != null) {
      return _skuDetailsDao;
    } else {
      synchronized(this) {
        if(_skuDetailsDao == null) {
          _skuDetailsDao = new PremiumDaoImpl(this);
        }
        return _skuDetailsDao;
      }
    }
  }

  @Override
  public BillingObserver entitlementDao() {
    if (_premiumStatusDao != null) {
      return _premiumStatusDao;
    } else {
      synchronized(this) {
        if(_premiumStatusDao == null) {
          _premiumStatusDao = new PremiumStatusDao_Impl(this);
        }
        return _premiumStatusDao;
      }
    }
  }

  @Override
  public SkuMarker historyDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new AugmentedSkuDaoImpl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
