/*
 * Persists RelNoLimitEmployees rows in release_no_limit_employees, whose single column is the
 * integer primary key id. The two writing methods share one pattern: assert, begin a transaction,
 * run a prebuilt adapter, mark success, and end in finally. Reads come two ways:
 * getRelNoLimitEmployees observes the first row through LiveData bound to this table, and getCount
 * returns the total synchronously.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RelNoLimitEmployeesDao_Impl implements RelNoLimitEmployeesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RelNoLimitEmployees> __insertionAdapterOfRelNoLimitEmployees;

  private final EntityDeletionOrUpdateAdapter<RelNoLimitEmployees> __updateAdapterOfRelNoLimitEmployees;

  public RelNoLimitEmployeesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRelNoLimitEmployees = new EntityInsertionAdapter<RelNoLimitEmployees>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes a row that already has this id and inserts the new one, so inserting
        // an existing id succeeds instead of throwing.
        return "INSERT OR REPLACE INTO `release_no_limit_employees` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelNoLimitEmployees value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRelNoLimitEmployees = new EntityDeletionOrUpdateAdapter<RelNoLimitEmployees>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `release_no_limit_employees` SET `id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RelNoLimitEmployees value) {
        // Parameter 1 is the new id and parameter 2 the key to match. Both come from the same
        // field, so only a row already holding this id is touched.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.id);
      }
    };
  }

  @Override
  public void insert(final RelNoLimitEmployees func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRelNoLimitEmployees.insert(func);
      __db.setTransactionSuccessful();
    } finally {
      // Without the success mark, ending the transaction rolls back, so a failed insert leaves the
      // table as it was.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RelNoLimitEmployees func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRelNoLimitEmployees.handle(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<RelNoLimitEmployees> getRelNoLimitEmployees() {
    final String _sql = "SELECT * FROM release_no_limit_employees LIMIT 1";
    // Zero arguments, as the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"release_no_limit_employees"}, false, new Callable<RelNoLimitEmployees>() {
      @Override
      public RelNoLimitEmployees call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final RelNoLimitEmployees _result;
          // Only the first row is mapped. Fields other than id keep their initializers, so
          // entitled stays true.
          if(_cursor.moveToFirst()) {
            final RelNoLimitEmployees _tmpFunction;
            _tmpFunction = new RelNoLimitEmployees();
            _tmpFunction.id = _cursor.getInt(_cursorIndexOfId);
            _result = _tmpFunction;
          } else {
            // Null reaches observers when the table is empty.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after each run, while the statement stays acquired until
          // finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT Count(*) FROM release_no_limit_employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocks the calling thread for the query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // This one-shot statement is released as soon as the cursor is done.
      _statement.release();
    }
  }

  // Returns an empty list, since no column needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
