/*
 * Supplies the open helper for AppDatabase, whose callback creates or drops the seven tables and
 * stamps the schema identity into room_master_table. The same table names feed the invalidation
 * tracker that the DAOs' LiveData queries rely on. clearAllTables empties them in one transaction.
 * Each DAO is created lazily, once per database, under a lock on this object.
 */
package com.obrolor.atdapplication.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obrolor.atdapplication.data.dao.AttendanceRecordDao;
import com.obrolor.atdapplication.data.dao.AttendanceRecordDao_Impl;
import com.obrolor.atdapplication.data.dao.CompanyDao;
import com.obrolor.atdapplication.data.dao.CompanyDao_Impl;
import com.obrolor.atdapplication.data.dao.EmployeeDao;
import com.obrolor.atdapplication.data.dao.EmployeeDao_Impl;
import com.obrolor.atdapplication.data.dao.HolidayDao;
import com.obrolor.atdapplication.data.dao.HolidayDao_Impl;
import com.obrolor.atdapplication.data.dao.ProjectEmployeeDao;
import com.obrolor.atdapplication.data.dao.ProjectEmployeeDao_Impl;
import com.obrolor.atdapplication.data.dao.UserDao;
import com.obrolor.atdapplication.data.dao.UserDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema of AppDatabase (version 1): one table per entity, columns in field order, dates as
 * INTEGER epoch milliseconds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Filled on the first call of the matching getter below; volatile so the lock-free read there
  // sees a fully built DAO.
  private volatile AttendanceRecordDao _attendanceRecordDao;

  private volatile CompanyDao _companyDao;

  private volatile EmployeeDao _employeeDao;

  private volatile HolidayDao _holidayDao;

  private volatile ProjectEmployeeDao _projectEmployeeDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version given to the delegate is 1, and the two trailing strings are the identity hash
    // and the legacy hash. On open, Room compares the hash stored in room_master_table with the
    // identity hash, so the value inserted in createAllTables must equal it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // timeIn and timeOut allow NULL, while every other numeric column is NOT NULL; id is
        // assigned by the table when inserted as NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attendanceRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeIn` INTEGER, `timeOut` INTEGER, `status` INTEGER NOT NULL, `presentReason` INTEGER NOT NULL, `breakReason` INTEGER NOT NULL, `employeeId` INTEGER NOT NULL, `projectName` TEXT, `pinchMethod` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`employeeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fullName` TEXT, `employeeNo` TEXT, `email` TEXT, `strategyHours` INTEGER NOT NULL, `strategyType` INTEGER NOT NULL, `minBreakMinutes` INTEGER NOT NULL, `minBreakPeriod` INTEGER NOT NULL, `registrationCode` TEXT, `pinCode` TEXT, `managerId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userType` INTEGER NOT NULL, `userName` TEXT, `displayName` TEXT, `password` TEXT, `email` TEXT)");
        // Unlike the other tables, id here has no AUTOINCREMENT, so each company row needs its id
        // given by the caller.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `company` (`id` INTEGER NOT NULL, `name` TEXT, `address` TEXT, `identifNr` TEXT, `vatNr` TEXT, PRIMARY KEY(`id`))");
        // from and to are backquoted because both are SQL keywords, and they are stored as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holidays` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `from` TEXT, `to` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`projectId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)");
        // The composite primary key lets each employee and project pair appear once. No foreign
        // keys are declared, so rows here are not removed when an employee or project is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectEmployeeCrossRef` (`employeeId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, PRIMARY KEY(`employeeId`, `projectId`))");
        // Creates room_master_table, then records the identity hash that later opens are checked
        // against.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7c3d52e81f04b6c9e2d1f30b8a94c57')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table and then tells each registered callback about the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `attendanceRecords`");
        _db.execSQL("DROP TABLE IF EXISTS `employees`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `company`");
        _db.execSQL("DROP TABLE IF EXISTS `holidays`");
        _db.execSQL("DROP TABLE IF EXISTS `projects`");
        _db.execSQL("DROP TABLE IF EXISTS `ProjectEmployeeCrossRef`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is first created, after createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database and starts the invalidation tracker before the callbacks run, so
        // later queries and LiveData observers work against it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Version 1 has no migrations, so there is no older schema to check.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a7c3d52e81f04b6c9e2d1f30b8a94c57", "5e0b9f4d2c6a8e1f7b3d9c0a4e6f2b81");
    // The file name comes from the builder's configuration, which is DATABASE_NAME in
    // AppDatabase.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper is made by the factory held in the configuration and wraps the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. The names listed
    // must match the CREATE TABLE names exactly, since DAO LiveData queries observe tables such as
    // employees and users by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "attendanceRecords","employees","users","company","holidays","projects","ProjectEmployeeCrossRef");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, so clearing must run on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All seven deletes share one transaction: if any fails, setTransactionSuccessful is skipped
    // and none of them is kept.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `attendanceRecords`");
      _db.execSQL("DELETE FROM `employees`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `company`");
      _db.execSQL("DELETE FROM `holidays`");
      _db.execSQL("DELETE FROM `projects`");
      _db.execSQL("DELETE FROM `ProjectEmployeeCrossRef`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends. VACUUM cannot run inside a
      // transaction, so it is skipped when this call sits inside an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters it needs, so Room can check them against
    // those supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AttendanceRecordDao.class, AttendanceRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CompanyDao.class, CompanyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmployeeDao.class, EmployeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HolidayDao.class, HolidayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProjectEmployeeDao.class, ProjectEmployeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations exist, so both the spec set and the migration list are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public AttendanceRecordDao attendanceRecordDao() {
    // Fast path without the lock once the DAO exists; the same pattern is repeated in each getter
    // below.
    if (_attendanceRecordDao != null) {
      return _attendanceRecordDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null build only one DAO.
        if(_attendanceRecordDao == null) {
          _attendanceRecordDao = new AttendanceRecordDao_Impl(this);
        }
        return _attendanceRecordDao;
      }
    }
  }

  @Override
  public CompanyDao companyDao() {
    if (_companyDao != null) {
      return _companyDao;
    } else {
      synchronized(this) {
        if(_companyDao == null) {
          _companyDao = new CompanyDao_Impl(this);
        }
        return _companyDao;
      }
    }
  }

  @Override
  public EmployeeDao employeeDao() {
    if (_employeeDao != null) {
      return _employeeDao;
    } else {
      synchronized(this) {
        if(_employeeDao == null) {
          _employeeDao = new EmployeeDao_Impl(this);
        }
        return _employeeDao;
      }
    }
  }

  @Override
  public HolidayDao holidayDao() {
    if (_holidayDao != null) {
      return _holidayDao;
    } else {
      synchronized(this) {
        if(_holidayDao == null) {
          _holidayDao = new HolidayDao_Impl(this);
        }
        return _holidayDao;
      }
    }
  }

  @Override
  public ProjectEmployeeDao projectEmployeeDao() {
    if (_projectEmployeeDao != null) {
      return _projectEmployeeDao;
    } else {
      synchronized(this) {
        if(_projectEmployeeDao == null) {
          _projectEmployeeDao = new ProjectEmployeeDao_Impl(this);
        }
        return _projectEmployeeDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
