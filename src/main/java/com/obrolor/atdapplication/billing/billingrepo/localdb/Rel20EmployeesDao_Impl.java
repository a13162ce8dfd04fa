/*
 * Stores and reads Rel20Employees in the release_20_employees table, whose only column is the
 * integer id. The constructor builds an insert adapter and an update adapter over the shared
 * RoomDatabase. insert and update each wrap one adapter call in a transaction. getRel20Employees
 * returns LiveData that requeries when the table changes, and getCount reads the row count on the
 * calling thread.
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
public final class Rel20EmployeesDao_Impl implements Rel20EmployeesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Rel20Employees> __insertionAdapterOfRel20Employees;

  private final EntityDeletionOrUpdateAdapter<Rel20Employees> __updateAdapterOfRel20Employees;

  public Rel20EmployeesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRel20Employees = new EntityInsertionAdapter<Rel20Employees>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `release_20_employees` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rel20Employees value) {
        // Binds id as the sole value. INSERT OR REPLACE overwrites any existing row with that key
        // instead of failing.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRel20Employees = new EntityDeletionOrUpdateAdapter<Rel20Employees>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `release_20_employees` SET `id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rel20Employees value) {
        // Both placeholders take the same id, so the row is found by its key and the key is
        // written back as it was.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.id);
      }
    };
  }

  @Override
  public void insert(final Rel20Employees func) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRel20Employees.insert(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Rel20Employees func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRel20Employees.handle(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Rel20Employees> getRel20Employees() {
    final String _sql = "SELECT * FROM release_20_employees LIMIT 1";
    // Acquired once and kept for the LiveData's whole life, because the callable reruns it on each
    // invalidation. The finalize override below releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any write to release_20_employees invalidates the query and reruns the callable, which
    // delivers a fresh value to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"release_20_employees"}, false, new Callable<Rel20Employees>() {
      @Override
      public Rel20Employees call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final Rel20Employees _result;
          if(_cursor.moveToFirst()) {
            final Rel20Employees _tmpFunction;
            _tmpFunction = new Rel20Employees();
            _tmpFunction.id = _cursor.getInt(_cursorIndexOfId);
            _result = _tmpFunction;
          } else {
            // An empty table yields null, which observers receive as the value.
            _result = null;
          }
          return _result;
        } finally {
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
    final String _sql = "SELECT Count(*) FROM release_20_employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row, so zero is only a fallback for an empty cursor.
      if(_cursor.moveToFirst()) {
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

  // Empty because the only column is an int, which needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
