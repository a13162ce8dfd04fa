/*
 * Reads and writes holiday rows in the `holidays` table through Room. The constructor builds one
 * statement adapter per kind of write: insert, delete by id, full-row update and delete-all. Each
 * public write method first asserts it is not inside a suspending transaction, then runs its
 * adapter call inside its own transaction. getHolidays returns LiveData whose query runs again
 * whenever Room reports a change to `holidays`, mapping each cursor row back to a Holiday.
 */
package com.obrolor.atdapplication.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrolor.atdapplication.data.model.Holiday;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HolidayDao_Impl implements HolidayDao {
  // Database that owns every statement and transaction used below; each adapter is built against
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Holiday> __insertionAdapterOfHoliday;

  private final EntityDeletionOrUpdateAdapter<Holiday> __deletionAdapterOfHoliday;

  private final EntityDeletionOrUpdateAdapter<Holiday> __updateAdapterOfHoliday;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HolidayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter is shared by insertHoliday, insertOrUpdateHoliday and
    // updateWholeHolidayList. With OR ABORT, a duplicate id fails the statement, so the caller's
    // transaction ends without being marked successful.
    this.__insertionAdapterOfHoliday = new EntityInsertionAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        // nullif(?,0): a new holiday (id 0) gets its id from the table.
        return "INSERT OR ABORT INTO `holidays` (`id`,`name`,`from`,`to`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        __bindHoliday(stmt, value);
      }
    };
    this.__deletionAdapterOfHoliday = new EntityDeletionOrUpdateAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `holidays` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update writes all four columns, including id, and matches on the id bound at index 5. A
    // holiday whose id has no row updates nothing and raises no error.
    this.__updateAdapterOfHoliday = new EntityDeletionOrUpdateAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `holidays` SET `id` = ?,`name` = ?,`from` = ?,`to` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        __bindHoliday(stmt, value);
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM holidays";
      }
    };
  }

  // Binds the four columns in table order, so the insert and the update both use parameters 1 to
  // 4. Null strings are bound as SQL NULL rather than passed to bindString.
  private static void __bindHoliday(SupportSQLiteStatement stmt, Holiday value) {
    stmt.bindLong(1, value.getId());
    if (value.getName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getName());
    }
    if (value.getFrom() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getFrom());
    }
    if (value.getTo() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getTo());
    }
  }

  @Override
  public void insertHoliday(final Holiday holiday) {
    // Refuses to run inside a suspending transaction; every write method below starts with the
    // same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHoliday.insert(holiday);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteHoliday(final Holiday holiday) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on id only, so the other fields of holiday are ignored, and an id with no row
      // deletes nothing.
      __deletionAdapterOfHoliday.handle(holiday);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWholeHolidayList(final List<Holiday> holidays) {
    // The old list is deleted and the new one inserted in one transaction, so a failure keeps the
    // old list.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The shared statement is released in finally, so it can be acquired again even if the
      // delete throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      try {
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfDeleteAll.release(_stmt);
      }
      // Each item goes through the same OR ABORT insert. An empty list leaves the table empty.
      __insertionAdapterOfHoliday.insert(holidays);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateHoliday(final boolean isNew, final Holiday holiday) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update path never inserts: passing false for a holiday with no stored row changes
      // nothing.
      if (isNew) {
        __insertionAdapterOfHoliday.insert(holiday);
      } else {
        __updateAdapterOfHoliday.handle(holiday);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Holiday>> getHolidays() {
    final String _sql = "SELECT * FROM holidays";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names what re-runs call() on change; false means the read runs outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"holidays"}, false, new Callable<List<Holiday>>() {
      @Override
      public List<Holiday> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
          final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
          // Columns are looked up by name, so their order in the table does not matter. An empty
          // table yields an empty list.
          final List<Holiday> _result = new ArrayList<Holiday>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Holiday _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
            }
            final String _tmpTo;
            if (_cursor.isNull(_cursorIndexOfTo)) {
              _tmpTo = null;
            } else {
              _tmpTo = _cursor.getString(_cursorIndexOfTo);
            }
            // Id is not a constructor argument, so it is set on the item after it is built.
            _item = new Holiday(_tmpName,_tmpFrom,_tmpTo);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The acquired query is released only when this callable is finalized, because the
        // LiveData may run it many times.
        _statement.release();
      }
    });
  }

  // These statements bind and read only long and String values, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
