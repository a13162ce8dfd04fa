/*
 * Keeps RemoveAdsFunction rows in remove_ad_function, a table whose only column is the integer id.
 * insert and update each run a constructor-built adapter inside one transaction.
 * getRemoveAdsFunction returns LiveData that reloads the first row whenever the table changes.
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
public final class RemoveAdsFunctionDao_Impl implements RemoveAdsFunctionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RemoveAdsFunction> __insertionAdapterOfRemoveAdsFunction;

  private final EntityDeletionOrUpdateAdapter<RemoveAdsFunction> __updateAdapterOfRemoveAdsFunction;

  public RemoveAdsFunctionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoveAdsFunction = new EntityInsertionAdapter<RemoveAdsFunction>(__db) {
      @Override
      public String createQuery() {
        // Inserting a RemoveAdsFunction with its default id of 1 more than once still leaves a
        // single row.
        return "INSERT OR REPLACE INTO `remove_ad_function` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoveAdsFunction value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfRemoveAdsFunction = new EntityDeletionOrUpdateAdapter<RemoveAdsFunction>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `remove_ad_function` SET `id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoveAdsFunction value) {
        // The same id fills both the SET and WHERE placeholders, so the update can only rewrite a
        // row's key to its current value.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.id);
      }
    };
  }

  @Override
  public void insert(final RemoveAdsFunction func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRemoveAdsFunction.insert(func);
      // The transaction is marked successful only after the adapter returns. On an exception,
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RemoveAdsFunction func) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's affected-row count is dropped, so an update with no matching row passes silently.
      __updateAdapterOfRemoveAdsFunction.handle(func);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<RemoveAdsFunction> getRemoveAdsFunction() {
    final String _sql = "SELECT * FROM remove_ad_function LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching remove_ad_function means each insert or update through this class triggers a
    // requery and a new LiveData value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"remove_ad_function"}, false, new Callable<RemoveAdsFunction>() {
      @Override
      public RemoveAdsFunction call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws when no id column is present in the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final RemoveAdsFunction _result;
          if(_cursor.moveToFirst()) {
            final RemoveAdsFunction _tmpFunction;
            _tmpFunction = new RemoveAdsFunction();
            _tmpFunction.id = _cursor.getInt(_cursorIndexOfId);
            _result = _tmpFunction;
          } else {
            // With no row yet, observers receive null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement outlives single queries because each invalidation reruns it, so it is
        // released only when the callable is collected.
        _statement.release();
      }
    });
  }

  // Empty list, because an int column needs no converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
