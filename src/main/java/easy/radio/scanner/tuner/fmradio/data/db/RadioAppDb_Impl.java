/*
 * Opens the SQLite store behind the Room database RadioAppDb, which holds one table, favorites,
 * keyed by feedId. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops,
 * validates and opens that table, then passes it to the configured SupportSQLiteOpenHelper
 * factory. On open, the live database is kept in mDatabase and the invalidation tracker starts; it
 * watches only favorites. favoriteDao lazily builds one FavoriteDao that later calls share.
 */
package easy.radio.scanner.tuner.fmradio.data.db;

import android.content.Context;

import app.repository.favorite.FavoriteCallback;
import app.repository.favorite.FavoriteDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("ALL") public final class RadioAppDb_Impl extends RadioAppDb {
  /**
   * Volatile so that a thread reading it without the lock in favoriteDao sees an instance another
   * thread has fully set.
   */
  public volatile FavoriteCallback _favoritesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // feedId is the primary key, so a second row with the same feedId conflicts with the
        // first; every column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`feedId` TEXT NOT NULL, `title` TEXT NOT NULL, `details` TEXT NOT NULL, `tags` TEXT NOT NULL, `votes` INTEGER NOT NULL, `updateAt` INTEGER NOT NULL, `originalJson` TEXT NOT NULL, PRIMARY KEY(`feedId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 keeps room_master_table at a single row; the stored string
        // must equal the first string passed to RoomOpenHelper below, which compares them when the
        // file opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '315cfcdb38d1d9646c15be12c7ee6138')");
      }

      // Dropping favorites discards every stored favorite. Any null entry in mCallbacks throws
      // NullPointerException.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
        if (RadioAppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (RadioAppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker so the same open handle is in
        // place when tracking starts.
        RadioAppDb_Impl.this.mDatabase = _db;
        RadioAppDb_Impl.this.internalInitInvalidationTracker(_db);
        if (RadioAppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.mCallbacks.get(_i));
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
        // Mirrors createAllTables column for column (type, NOT NULL, primary key position 1 only
        // for feedId), so a change to one must be made in the other or validation fails.
        final HashMap<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(7);
        _columnsFavorites.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 1, null, 1));
        _columnsFavorites.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("details", new TableInfo.Column("details", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("votes", new TableInfo.Column("votes", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("updateAt", new TableInfo.Column("updateAt", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("originalJson", new TableInfo.Column("originalJson", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        // TableInfo.read inspects the table actually on disk; any difference in columns, types,
        // nullability, key position, foreign keys or indices makes equals false, and both layouts
        // go into the message.
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        if (! _infoFavorites.equals(_existingFavorites)) {
          return new RoomOpenHelper.ValidationResult(false, "favorites(easy.radio.scanner.tuner.fmradio.data.db.Favorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "315cfcdb38d1d9646c15be12c7ee6138", "6969c38eb4857ba71be0c9446fb45205");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Checked before the factory runs, because the helper configuration builder is started from
    // this context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper is built by the configured factory
    final SupportSQLiteOpenHelper.Factory _factory = configuration.sqliteOpenHelperFactory;
    final SupportSQLiteOpenHelper _helper = _factory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Deletes the rows but keeps the table; it runs as a single statement with no explicit
    // transaction.
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `favorites`");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only favorites is tracked; no shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites");
  }

  @Override
  public FavoriteCallback favoriteDao() {
    // The unlocked read is the fast path; the second null check inside synchronized stops two
    // threads from each building a FavoriteDao.
    if (_favoritesDao != null) {
      return _favoritesDao;
    } else {
      synchronized(this) {
        if(_favoritesDao == null) {
          _favoritesDao = new FavoriteDao(this);
        }
        return _favoritesDao;
      }
    }
  }
}
