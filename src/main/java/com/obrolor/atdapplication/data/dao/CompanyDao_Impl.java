/*
 * Room-backed implementation of CompanyDao over a RoomDatabase. insert writes through an insertion
 * adapter using INSERT OR REPLACE inside a transaction. Both loads run select * from company and
 * turn the first row into a Company, or return null when the table is empty. loadCompany wraps
 * that query in LiveData from the database's invalidation tracker, so it re-runs when the company
 * table changes, while loadCompanyAsnc runs it once on the calling thread. The statement is
 * released in finalize on the LiveData path and right after use on the direct one.
 */
package com.obrolor.atdapplication.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrolor.atdapplication.data.model.Company;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CompanyDao_Impl implements CompanyDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it holds the SQL and how a
  // Company's fields bind to its placeholders.
  private final EntityInsertionAdapter<Company> __insertionAdapterOfCompany;

  public CompanyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompany = new EntityInsertionAdapter<Company>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with an existing one on a unique or primary key
        // replaces it instead of failing the insert.
        return "INSERT OR REPLACE INTO `company` (`id`,`name`,`address`,`identifNr`,`vatNr`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Company value) {
        // Placeholders are 1-based and follow the column order in the SQL. The id is bound as a
        // number, while each text column binds SQL NULL when its getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        if (value.getIdentifNr() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdentifNr());
        }
        if (value.getVatNr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVatNr());
        }
      }
    };
  }

  @Override
  public void insert(final Company company) {
    __db.assertNotSuspendingTransaction();
    // The transaction is ended in finally and commits only if setTransactionSuccessful was
    // reached, so a failing insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCompany.insert(company);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Company> loadCompany() {
    final String _sql = "select * from company";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list names what the tracker watches. While the LiveData is observed, any write to
    // company re-runs the callable on a background executor.
    return __db.getInvalidationTracker().createLiveData(new String[]{"company"}, false, new Callable<Company>() {
      @Override
      public Company call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfIdentifNr = CursorUtil.getColumnIndexOrThrow(_cursor, "identifNr");
          final int _cursorIndexOfVatNr = CursorUtil.getColumnIndexOrThrow(_cursor, "vatNr");
          final Company _result;
          // Only the first row is read; extra rows are ignored, and an empty table yields null.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpIdentifNr;
            if (_cursor.isNull(_cursorIndexOfIdentifNr)) {
              _tmpIdentifNr = null;
            } else {
              _tmpIdentifNr = _cursor.getString(_cursorIndexOfIdentifNr);
            }
            final String _tmpVatNr;
            if (_cursor.isNull(_cursorIndexOfVatNr)) {
              _tmpVatNr = null;
            } else {
              _tmpVatNr = _cursor.getString(_cursorIndexOfVatNr);
            }
            // The constructor takes only the text fields, so the id is set afterwards.
            _result = new Company(_tmpName,_tmpAddress,_tmpIdentifNr,_tmpVatNr);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
          }  else  {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every re-run of this query shares the statement, so it is released only when the callable
      // itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Company loadCompanyAsnc() {
    final String _sql = "select * from company";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfIdentifNr = CursorUtil.getColumnIndexOrThrow(_cursor, "identifNr");
      final int _cursorIndexOfVatNr = CursorUtil.getColumnIndexOrThrow(_cursor, "vatNr");
      final Company _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpIdentifNr;
        if (_cursor.isNull(_cursorIndexOfIdentifNr)) {
          _tmpIdentifNr = null;
        } else {
          _tmpIdentifNr = _cursor.getString(_cursorIndexOfIdentifNr);
        }
        final String _tmpVatNr;
        if (_cursor.isNull(_cursorIndexOfVatNr)) {
          _tmpVatNr = null;
        } else {
          _tmpVatNr = _cursor.getString(_cursorIndexOfVatNr);
        }
        _result = new Company(_tmpName,_tmpAddress,_tmpIdentifNr,_tmpVatNr);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this statement serves a single query.
      _statement.release();
    }
  }

  // This DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
