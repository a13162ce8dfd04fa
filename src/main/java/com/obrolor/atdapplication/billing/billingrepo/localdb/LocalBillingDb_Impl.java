/*
 * Opens, creates and validates purchase_db through a RoomOpenHelper delegate.
 * augmented_sku_details has five columns; each of the five ID_TABLES has only an integer id. The
 * invalidation tracker watches all six tables, which is what lets the DAOs' LiveData queries
 * refresh after a write. Each DAO accessor builds its DAO once, on first call, and returns that
 * same object afterwards. clearAllTables empties every table in one transaction.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room finds this class by name from Room.databaseBuilder. It creates and checks the six tables
 * and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalBillingDb_Impl extends LocalBillingDb {
  /**
   * Stored in room_master_table when the tables are created and compared on every open, so a
   * file with another schema is refused instead of read wrongly.
   */
  private static final String IDENTITY_HASH = "e847d3d2c70655ad8d3b843c38b57e35";

  /**
   * The tables whose only column is the integer primary key id.
   */
  private static final String[] ID_TABLES = {"release_5_employees", "release_10_employees",
      "release_20_employees", "release_no_limit_employees", "remove_ad_function"};

  // Each DAO is created on first request and then shared; volatile lets the unlocked fast path in
  // the accessors see a finished object.
  private volatile AugmentedSkuDetailsDao _augmentedSkuDetailsDao;

  private volatile Rel5EmployeesDao _rel5EmployeesDao;

  private volatile Rel10EmployeesDao _rel10EmployeesDao;

  private volatile Rel20EmployeesDao _rel20EmployeesDao;

  private volatile RelNoLimitEmployeesDao _relNoLimitEmployeesDao;

  private volatile RemoveAdsFunctionDao _removeAdsFunctionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version, the same as the version declared on
    // LocalBillingDb.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `augmented_sku_details` (`sku` TEXT NOT NULL, `title` TEXT, `price` TEXT, `description` TEXT, `isEntitled` INTEGER NOT NULL, PRIMARY KEY(`sku`))");
        // All five single-column tables are built from one template, so ID_TABLES must match the
        // table names of the five entities.
        for (String _table : ID_TABLES) {
          db.execSQL("CREATE TABLE IF NOT EXISTS `" + _table + "` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
        // The row with id 42 holds the identity hash; opening the file again compares it with
        // IDENTITY_HASH.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Drops the entity tables and then notifies every registered callback of the destructive
      // migration; room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `augmented_sku_details`");
        for (String _table : ID_TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the file is first created, after the tables exist, and passes the event on
      // to registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open database is stored before the tracker is started and before the callbacks run,
        // so anything they trigger already sees it.
        mDatabase = db;
        // The tracker needs the open database to install the triggers behind the LiveData queries.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops any full-text sync triggers before a migration; none of these tables is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Reads each table's actual columns and compares them with the expected ones, returning the
      // first mismatch with both descriptions. In TableInfo.Column the arguments are name, type,
      // not-null, and position in the primary key (1 for the only key column, 0 for none).
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<String, TableInfo.Column>(5);
        _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAugmentedSkuDetails.put("isEntitled", new TableInfo.Column("isEntitled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoAugmentedSkuDetails = new TableInfo("augmented_sku_details", _columnsAugmentedSkuDetails, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingAugmentedSkuDetails = TableInfo.read(db, "augmented_sku_details");
        if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "augmented_sku_details(com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        // Each ID_TABLES entry must have exactly one not-null INTEGER id column that is the
        // primary key.
        for (String _table : ID_TABLES) {
          final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(1);
          _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
          final TableInfo _existing = TableInfo.read(db, _table);
          if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, _table + ".\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
          }
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the SQLite implementation is chosen by
    // the builder, not here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table that a LiveData query watches must be listed here; a table missing from the list
    // would never notify its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "augmented_sku_details",
        "release_5_employees", "release_10_employees", "release_20_employees",
        "release_no_limit_employees", "remove_ad_function");
  }

  @Override
  public void clearAllTables() {
    // The deletes and the VACUUM block, so calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six tables are emptied in one transaction, so a failure part-way leaves every table as
      // it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `augmented_sku_details`");
      for (String _table : ID_TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes the log back into the main file before the space is reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller has one open
      // around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO reports an empty list, so no converter has to be supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AugmentedSkuDetailsDao.class, AugmentedSkuDetailsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Rel5EmployeesDao.class, Rel5EmployeesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Rel10EmployeesDao.class, Rel10EmployeesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Rel20EmployeesDao.class, Rel20EmployeesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RelNoLimitEmployeesDao.class, RelNoLimitEmployeesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RemoveAdsFunctionDao.class, RemoveAdsFunctionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No automatic migrations are defined, so both the spec set and the migration list are empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // The same double-checked pattern as getInstance, locked on the database object; the other five
  // accessors repeat it for their own DAOs.
  @Override
  public AugmentedSkuDetailsDao skuDetailsDao() {
    if (_augmentedSkuDetailsDao != null) {
      return _augmentedSkuDetailsDao;
    } else {
      synchronized(this) {
        if(_augmentedSkuDetailsDao == null) {
          _augmentedSkuDetailsDao = new AugmentedSkuDetailsDao_Impl(this);
        }
        return _augmentedSkuDetailsDao;
      }
    }
  }

  @Override
  public Rel5EmployeesDao rel5EmployeesDao() {
    if (_rel5EmployeesDao != null) {
      return _rel5EmployeesDao;
    } else {
      synchronized(this) {
        if(_rel5EmployeesDao == null) {
          _rel5EmployeesDao = new Rel5EmployeesDao_Impl(this);
        }
        return _rel5EmployeesDao;
      }
    }
  }

  @Override
  public Rel10EmployeesDao rel10EmployeesDao() {
    if (_rel10EmployeesDao != null) {
      return _rel10EmployeesDao;
    } else {
      synchronized(this) {
        if(_rel10EmployeesDao == null) {
          _rel10EmployeesDao = new Rel10EmployeesDao_Impl(this);
        }
        return _rel10EmployeesDao;
      }
    }
  }

  @Override
  public Rel20EmployeesDao rel20EmployeesDao() {
    if (_rel20EmployeesDao != null) {
      return _rel20EmployeesDao;
    } else {
      synchronized(this) {
        if(_rel20EmployeesDao == null) {
          _rel20EmployeesDao = new Rel20EmployeesDao_Impl(this);
        }
        return _rel20EmployeesDao;
      }
    }
  }

  @Override
  public RelNoLimitEmployeesDao relNoLimitEmployeesDao() {
    if (_relNoLimitEmployeesDao != null) {
      return _relNoLimitEmployeesDao;
    } else {
      synchronized(this) {
        if(_relNoLimitEmployeesDao == null) {
          _relNoLimitEmployeesDao = new RelNoLimitEmployeesDao_Impl(this);
        }
        return _relNoLimitEmployeesDao;
      }
    }
  }

  @Override
  public RemoveAdsFunctionDao removeAdsFunctionDao() {
    if (_removeAdsFunctionDao != null) {
      return _removeAdsFunctionDao;
    } else {
      synchronized(this) {
        if(_removeAdsFunctionDao == null) {
          _removeAdsFunctionDao = new RemoveAdsFunctionDao_Impl(this);
        }
        return _removeAdsFunctionDao;
      }
    }
  }
}
