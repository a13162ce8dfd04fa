/*
 * Implements the abstract DAO over the RoomDatabase it is given. Each write runs in its own
 * transaction. The two insertOrUpdate overrides wrap the abstract class's read-then-write in an
 * outer transaction, so the inner getById, insert and update calls nest inside it. Reads turn
 * cursor rows back into AugmentedSkuDetails objects. getInappSkuDetails returns a LiveData that
 * runs its query again whenever the table changes.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the augmented_sku_details table: one row per store product, keyed by sku.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AugmentedSkuDetailsDao_Impl extends AugmentedSkuDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AugmentedSkuDetails> __insertionAdapterOfAugmentedSkuDetails;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Builds the insert adapter and the update statement once; every call below reuses them.
  public AugmentedSkuDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAugmentedSkuDetails = new EntityInsertionAdapter<AugmentedSkuDetails>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites the whole row, including isEntitled. That is why
        // insertOrUpdate(ProductDetails) reads the stored row first and copies its flag forward
        // instead of inserting blindly.
        return "INSERT OR REPLACE INTO `augmented_sku_details` (`sku`,`title`,`price`,`description`,`isEntitled`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
        // sku is non-null by the entity's declaration, so it is always bound as text; the three
        // optional columns get SQL NULL when the field is null.
        stmt.bindString(1, value.sku);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.price == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.price);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        // SQLite has no boolean type: the flag is stored as 0 or 1.
        final int _tmp = value.isEntitled ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // A shared statement is compiled once and handed out by acquire; it must be released after
    // each use so the next call can take it again.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE augmented_sku_details SET isEntitled = ? WHERE sku = ?";
      }
    };
  }

  @Override
  void insert(final AugmentedSkuDetails augmentedSkuDetails) {
    // Fails fast when called while a suspending transaction is open on this database; otherwise
    // the blocking write would run outside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAugmentedSkuDetails.insert(augmentedSkuDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final ProductDetails productDetails) {
    // The read and the write of the @Transaction method run in one transaction, so the owned flag
    // cannot change in between.
    __db.beginTransaction();
    try {
      super.insertOrUpdate(productDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final String sku, final Boolean entitled) {
    __db.beginTransaction();
    try {
      super.insertOrUpdate(sku, entitled);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes only the flag and leaves title, price and description as they are; if no row has this
  // sku, nothing is written.
  @Override
  void update(final String sku, final boolean entitled) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    // The flag is bound as 1 or 0, matching how the insert adapter stores it.
    final int _tmp = entitled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null sku binds NULL, and "sku = NULL" is never true in SQL, so the update then touches no
    // row.
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so a failed update still frees the
      // statement for the next caller.
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  // Only rows whose store details have arrived are returned, and the same query runs again on
  // every change to augmented_sku_details.
  @Override
  public LiveData<List<AugmentedSkuDetails>> getInappSkuDetails() {
    final String _sql = "SELECT * FROM augmented_sku_details WHERE title IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the query is not wrapped in a transaction of its own.
    return __db.getInvalidationTracker().createLiveData(new String[]{"augmented_sku_details"}, false, new Callable<List<AugmentedSkuDetails>>() {
      @Override
      public List<AugmentedSkuDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, not once per row; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsEntitled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEntitled");
          // getCount sizes the list up front; an empty result gives an empty list, never null.
          final List<AugmentedSkuDetails> _result = new ArrayList<AugmentedSkuDetails>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AugmentedSkuDetails _item;
            _item = new AugmentedSkuDetails();
            _item.sku = _cursor.getString(_cursorIndexOfSku);
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfPrice)) {
              _item.price = null;
            } else {
              _item.price = _cursor.getString(_cursorIndexOfPrice);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.description = null;
            } else {
              _item.description = _cursor.getString(_cursorIndexOfDescription);
            }
            // Any non-zero value reads as owned; the writers here only ever store 0 or 1.
            _item.isEntitled = _cursor.getInt(_cursorIndexOfIsEntitled) != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object serves every re-run of this LiveData, so it is released only when the
      // callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the row for the sku, or null when there is none; a null sku also yields null, because
  // it binds NULL.
  @Override
  AugmentedSkuDetails getById(final String sku) {
    final String _sql = "SELECT * FROM augmented_sku_details WHERE sku = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsEntitled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEntitled");
      final AugmentedSkuDetails _result;
      // sku is the primary key, so the cursor holds at most one row and only the first is read.
      if(_cursor.moveToFirst()) {
        _result = new AugmentedSkuDetails();
        _result.sku = _cursor.getString(_cursorIndexOfSku);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _result.price = null;
        } else {
          _result.price = _cursor.getString(_cursorIndexOfPrice);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.isEntitled = _cursor.getInt(_cursorIndexOfIsEntitled) != 0;
      } else {
        // No row for this sku yet.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query object are freed even if reading a column throws.
      _statement.release();
    }
  }

  // The table uses only plain types, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
