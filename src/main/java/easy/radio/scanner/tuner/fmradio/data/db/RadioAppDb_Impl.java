package easy.radio.scanner.tuner.fmradio.data.db;

import android.content.Context;

import app.repository.favorite.FavoriteCallback;
import app.repository.favorite.FavoriteDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import t.w.g;
import t.w.i;

@SuppressWarnings("ALL") public final class RadioAppDb_Impl extends RadioAppDb {
  public volatile FavoriteCallback _favoritesDao;

  @Override
  public t.y.a.c e(t.w.a configuration) {
    // The first hash string must stay equal to the identity_hash inserted into room_master_table
    // below; change both together with the favorites schema.
    final i _openCallback = new i(configuration, new i.a(1) {
      // Creates favorites keyed by feedId with every column NOT NULL. The hash is kept in a single
      // row with id 42, and INSERT OR REPLACE keeps it single on reruns.
      @Override
      public void a(t.y.a.b _db) {
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`feedId` TEXT NOT NULL, `title` TEXT NOT NULL, `details` TEXT NOT NULL, `tags` TEXT NOT NULL, `votes` INTEGER NOT NULL, `updateAt` INTEGER NOT NULL, `originalJson` TEXT NOT NULL, PRIMARY KEY(`feedId`))");
        ((t.y.a.f.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((t.y.a.f.a) _db).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '315cfcdb38d1d9646c15be12c7ee6138')");
      }

      // Dropping favorites discards every stored favorite. Any null entry in h_3 throws
      // NullPointerException.
      @Override
      public void b(t.y.a.b _db) {
        ((t.y.a.f.a) _db).a.execSQL("DROP TABLE IF EXISTS `favorites`");
        if (RadioAppDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.h_3.get(_i));
          }
        }
      }

      @Override
      public void c(t.y.a.b _db) {
        if (RadioAppDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.h_3.get(_i));
          }
        }
      }

      @Override
      public void d(t.y.a.b _db) {
        RadioAppDb_Impl.this.a_4 = _db;
        RadioAppDb_Impl.this.h(_db);
        if (RadioAppDb_Impl.this.h_3 != null) {
          for (int _i = 0, _size = RadioAppDb_Impl.this.h_3.size(); _i < _size; _i++) {
            Objects.requireNonNull(RadioAppDb_Impl.this.h_3.get(_i));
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

      @Override
      public i.b g(t.y.a.b _db) {
        // The seven entries must mirror the CREATE TABLE above: same names, types and NOT NULL
        // flags. feedId has key position 1 and the rest 0. Any difference makes the check below
        // fail.
        final HashMap<String, t.w.p.c.a> _columnsFavorites = new HashMap<String, t.w.p.c.a>(7);
        _columnsFavorites.put("feedId", new t.w.p.c.a("feedId", "TEXT", true, 1, null, 1));
        _columnsFavorites.put("title", new t.w.p.c.a("title", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("details", new t.w.p.c.a("details", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("tags", new t.w.p.c.a("tags", "TEXT", true, 0, null, 1));
        _columnsFavorites.put("votes", new t.w.p.c.a("votes", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("updateAt", new t.w.p.c.a("updateAt", "INTEGER", true, 0, null, 1));
        _columnsFavorites.put("originalJson", new t.w.p.c.a("originalJson", "TEXT", true, 0, null, 1));
        final HashSet<t.w.p.c.b> _foreignKeysFavorites = new HashSet<t.w.p.c.b>(0);
        final HashSet<t.w.p.c.d> _indicesFavorites = new HashSet<t.w.p.c.d>(0);
        final t.w.p.c _infoFavorites = new t.w.p.c("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final t.w.p.c _existingFavorites = t.w.p.c.a(_db, "favorites");
        // On mismatch the message names the table and entity class and prints both descriptions.
        if (! _infoFavorites.equals(_existingFavorites)) {
          return new i.b(false, "favorites(easy.radio.scanner.tuner.fmradio.data.db.Favorite).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        return new i.b(true, null);
      }
    }, "315cfcdb38d1d9646c15be12c7ee6138", "6969c38eb4857ba71be0c9446fb45205");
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
    return new g(this, _shadowTablesMap, _viewTables, "favorites");
  }

  /**
   * Double-checked lazy creation. The volatile read avoids locking once the DAO exists, and the
   * lock on this ensures only one FavoriteDao is built.
   */
  @Override
  public FavoriteCallback dao() {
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
