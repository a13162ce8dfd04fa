/*
 * Reads and writes Rel5Employees rows in release_5_employees, a table with only the integer id
 * column. Two adapters built in the constructor hold the insert and update statements, and insert
 * and update each run one adapter call inside its own transaction. getRel5Employees hands back
 * LiveData that reruns its query after table changes, and getCount blocks on a count query.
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
public final class Rel5EmployeesDao_Impl implements Rel5EmployeesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Rel5Employees> __insertionAdapterOfRel5Employees;

  private final EntityDeletionOrUpdateAdapter<Rel5Employees> __updateAdapterOfRel5Employees;

  public Rel5EmployeesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRel5Employees = new EntityInsertionAdapter<Rel5Employees>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `release_5_employees` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rel5Employees value) {
        // With the default id of 1, repeated inserts land on the same key and replace that row.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRel5Employees = new EntityDeletionOrUpdateAdapter<Rel5Employees>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement and undoes its changes on a constraint error. Both
        // placeholders get the same id, so a matched row keeps its key.
        return "UPDATE OR ABORT `release_5_employees` SET `id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rel5Employees value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.id);
      }
    };
  }

  @Override
  public void insert(final Rel5Employees func) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRel5Employees.insert(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Rel5Employees func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows matched. Zero means no row had this id, and the result is
      // discarded.
      __updateAdapterOfRel5Employees.handle(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Rel5Employees> getRel5Employees() {
    final String _sql = "SELECT * FROM release_5_employees LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tables array names what the invalidation tracker watches, and false runs the callable
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"release_5_employees"}, false, new Callable<Rel5Employees>() {
      @Override
      public Rel5Employees call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final Rel5Employees _result;
          if(_cursor.moveToFirst()) {
            final Rel5Employees _tmpFunction;
            _tmpFunction = new Rel5Employees();
            _tmpFunction.id = _cursor.getInt(_cursorIndexOfId);
            _result = _tmpFunction;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing here, not after each query, keeps the statement usable for every rerun while
        // the callable is reachable.
        _statement.release();
      }
    });
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT Count(*) FROM release_5_employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Count(*) yields one row, so this branch carries the result and zero is a fallback.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are listed, as int columns map to SQLite directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
