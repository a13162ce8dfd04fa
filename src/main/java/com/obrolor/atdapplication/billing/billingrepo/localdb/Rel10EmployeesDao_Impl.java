/*
 * Implements both DAO methods over the given database. The insert adapter writes the row's id
 * inside its own transaction. The query returns a LiveData that reads at most one row and reads it
 * again whenever the table changes.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the release_10_employees table, whose only column is the integer id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Rel10EmployeesDao_Impl implements Rel10EmployeesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Rel10Employees> __insertionAdapterOfRel10Employees;

  public Rel10EmployeesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once and binds only the id column, since entitled is not stored.
    this.__insertionAdapterOfRel10Employees = new EntityInsertionAdapter<Rel10Employees>(__db) {
      @Override
      public String createQuery() {
        // REPLACE on conflict: inserting id 1 a second time overwrites the row, so repeated writes
        // never add a second row with that id.
        return "INSERT OR REPLACE INTO `release_10_employees` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Rel10Employees value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(final Rel10Employees func) {
    // Throws if called inside a suspending transaction, because this blocking insert would run
    // outside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRel10Employees.insert(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Rel10Employees> getRel10Employees() {
    final String _sql = "SELECT * FROM release_10_employees LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only changes to release_10_employees make the query run again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"release_10_employees"}, false, new Callable<Rel10Employees>() {
      @Override
      public Rel10Employees call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final Rel10Employees _result;
          // LIMIT 1 plus moveToFirst gives at most one object, with only the id filled from the
          // row.
          if(_cursor.moveToFirst()) {
            final Rel10Employees _tmpFunction;
            _tmpFunction = new Rel10Employees();
            _tmpFunction.id = _cursor.getInt(_cursorIndexOfId);
            _result = _tmpFunction;
          } else {
            // An empty table emits null: the tier is not owned.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query object is shared by every re-run, so it is freed only when the callable
      // is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
