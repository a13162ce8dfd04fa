/*
 * Implements UserDao over Room. The constructor builds an insert adapter, a delete adapter, an
 * update adapter and three reusable single-statement updates once, and the DAO methods bind their
 * arguments and run them against the shared RoomDatabase. Synchronous writes wrap their steps in a
 * transaction that is marked successful only after every step returns, so an exception rolls all
 * of it back. Single-row reads go through __queryUser and the cursor converter. List and count
 * reads return LiveData that Room's invalidation tracker re-queries whenever the users table
 * changes. The column updates and getUserById return lazy Rx sources that touch the database only
 * when subscribed.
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

import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.data.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

/**
 * The password column is bound from getPassword() and read back through the User constructor,
 * so the column holds the text as typed and User keeps it encrypted in memory.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Database every adapter and statement below is bound to; transactions and queries all go
  // through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // The shared statements are compiled once and reused: acquire hands one out, release returns it,
  // so every acquire must be paired with a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfSetNewPassword;

  private final SharedSQLiteStatement __preparedStmtOfSetNewEmail;

  private final SharedSQLiteStatement __preparedStmtOfReassignEmployee;

  // Builds every adapter and statement here so no SQL is compiled per call.
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // nullif(?,0): a new user (id 0) gets its id from the table; the first one gets 1.
        return "INSERT OR ABORT INTO `users` (`id`,`userType`,`userName`,`displayName`,`password`,`email`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bindUser(stmt, value);
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `users` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The seventh placeholder is the WHERE id, bound after the six SET values. A user whose id
    // matches no row changes nothing, and a constraint violation aborts the statement and throws.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `users` SET `id` = ?,`userType` = ?,`userName` = ?,`displayName` = ?,`password` = ?,`email` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bindUser(stmt, value);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfSetNewPassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE users SET password = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfSetNewEmail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE users SET email = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfReassignEmployee = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Manager id 1 means "no manager".
        return "UPDATE employees SET managerId = 1 WHERE managerId = ?";
      }
    };
  }

  // Positions 1 to 6 follow the column order of both the insert and update queries, so a change to
  // either column list must be mirrored here. Null strings are bound as SQL NULL, not as text.
  private static void __bindUser(SupportSQLiteStatement stmt, User value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getUserType());
    if (value.getUserName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getUserName());
    }
    if (value.getDisplayName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getDisplayName());
    }
    if (value.getPassword() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPassword());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getEmail());
    }
  }

  // With OR ABORT, inserting an id that already exists throws, and endTransaction then rolls back
  // because setTransactionSuccessful was never reached.
  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User insertFirstUserWithReturn(final User user) {
    // Count and insert share one transaction, so two sign-ups cannot both become the first user.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final User _result;
      // COUNT(*) always yields one row. For example, a count of 0 inserts the user, stores the
      // generated id on it and returns it, while a count of 3 returns null and writes nothing.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0);
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      final boolean _exists;
      try {
        _exists = _cursor.moveToFirst() && _cursor.getInt(0) > 0;
      } finally {
        _cursor.close();
        _statement.release();
      }
      if (_exists) {
        _result = null;
      } else {
        user.setId(__insertionAdapterOfUser.insertAndReturnId(user));
        _result = user;
      }
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Both statements share one transaction, so a failed delete also undoes the reassignment.
  // Employees are moved off the user's id before the user row is removed.
  @Override
  public void deleteUserAndReassignEmployee(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final SupportSQLiteStatement _stmt = __preparedStmtOfReassignEmployee.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, user.getId());
      try {
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfReassignEmployee.release(_stmt);
      }
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable setNewPassword(final String password, final long id) {
    return __updateColumn(__preparedStmtOfSetNewPassword, password, id);
  }

  @Override
  public Completable setNewEmail(final String email, final long id) {
    return __updateColumn(__preparedStmtOfSetNewEmail, email, id);
  }

  // The update runs when the Completable is subscribed, on the subscriber's thread.
  private Completable __updateColumn(final SharedSQLiteStatement _preparedStmt, final String value, final long id) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = _preparedStmt.acquire();
        int _argIndex = 1;
        if (value == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, value);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          _preparedStmt.release(_stmt);
        }
      }
    });
  }

  // Because SQL never treats userName = NULL as true, a null name always yields null. A stored
  // NULL password also yields null, so the caller cannot tell it apart from a missing user.
  @Override
  public String getPassword(final String userName) {
    final String _sql = "SELECT password FROM users WHERE userName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every column and builds the user through the converter. A null name matches nothing and
  // returns null.
  @Override
  public User loadUser(final String userName) {
    final String _sql = "SELECT * FROM users WHERE userName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    __db.assertNotSuspendingTransaction();
    try {
      return __queryUser(_statement);
    } finally {
      _statement.release();
    }
  }

  // The statement is bound once here and reused on each subscription, and is released only when
  // the callable is finalized by the garbage collector.
  @Override
  public Maybe<User> getUserById(final long id) {
    final String _sql = "SELECT * FROM users WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // A null result completes the Maybe empty.
    return Maybe.fromCallable(new Callable<User>() {
      @Override
      public User call() throws Exception {
        return __queryUser(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // COUNT(*) always returns a row, so an empty table emits 0 rather than null. false means the
  // query is not run inside a transaction.
  @Override
  public LiveData<Integer> getRowCount() {
    final String _sql = "SELECT COUNT(*) FROM users";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ManagerIdAndName>> getManagers() {
    // Users of type 1 (manager), under the column names ManagerIdAndName has.
    final String _sql = "SELECT id, displayName AS name FROM users WHERE userType = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<List<ManagerIdAndName>>() {
      @Override
      public List<ManagerIdAndName> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indexes work because the SELECT lists id first and name second.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfName = 1;
          // No managers gives an empty list, never null.
          final List<ManagerIdAndName> _result = new ArrayList<ManagerIdAndName>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ManagerIdAndName _item = new ManagerIdAndName();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            _result.add(_item);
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
  public LiveData<List<User>> getUsers() {
    final String _sql = "SELECT * FROM users";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comObrolorAtdapplicationDataModelUser(_cursor));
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

  // First row or null; the caller releases the statement.
  private User __queryUser(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final User _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comObrolorAtdapplicationDataModelUser(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Columns are looked up by name, so the order that SELECT * returns does not matter, and a
  // missing column throws. The User constructor takes email before password and display name last,
  // which differs from the column order. It has no id parameter, so the id is set afterwards.
  private User __entityCursorConverter_comObrolorAtdapplicationDataModelUser(Cursor cursor) {
    final User _entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(cursor, "userType");
    final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
    final int _tmpUserType;
    _tmpUserType = cursor.getInt(_cursorIndexOfUserType);
    final String _tmpUserName;
    if (cursor.isNull(_cursorIndexOfUserName)) {
      _tmpUserName = null;
    } else {
      _tmpUserName = cursor.getString(_cursorIndexOfUserName);
    }
    final String _tmpDisplayName;
    if (cursor.isNull(_cursorIndexOfDisplayName)) {
      _tmpDisplayName = null;
    } else {
      _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
    }
    final String _tmpPassword;
    if (cursor.isNull(_cursorIndexOfPassword)) {
      _tmpPassword = null;
    } else {
      _tmpPassword = cursor.getString(_cursorIndexOfPassword);
    }
    final String _tmpEmail;
    if (cursor.isNull(_cursorIndexOfEmail)) {
      _tmpEmail = null;
    } else {
      _tmpEmail = cursor.getString(_cursorIndexOfEmail);
    }
    _entity = new User(_tmpUserType,_tmpUserName,_tmpEmail,_tmpPassword,_tmpDisplayName);
    final long _tmpId;
    _tmpId = cursor.getLong(_cursorIndexOfId);
    _entity.setId(_tmpId);
    return _entity;
  }

  // Every column maps to a long, int or String, so Room needs no type converters for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
