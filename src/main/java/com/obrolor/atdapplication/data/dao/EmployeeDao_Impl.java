/*
 * Implements EmployeeDao against the employees table, through three statement adapters that share
 * one binder for inserts, deletes and updates. Each write runs in its own transaction, and reads
 * either run at once on the calling thread or return LiveData that reruns when the tables they
 * read change. Every read turns rows into Employee objects through one converter that finds the
 * employee columns by name, and ProjectEmployeeDao_Impl uses that converter too.
 */
package com.obrolor.atdapplication.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Built by AppDatabase_Impl.employeeDao once per database; the adapters are created here and
 * reused for every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EmployeeDao_Impl implements EmployeeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Employee> __insertionAdapterOfEmployee;

  private final EntityDeletionOrUpdateAdapter<Employee> __deletionAdapterOfEmployee;

  private final EntityDeletionOrUpdateAdapter<Employee> __updateAdapterOfEmployee;

  public EmployeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a clash with an existing employeeId fail with a constraint error.
    // Example: an Employee with id 0 gets a new id, while one with id 7 when row 7 exists aborts.
    this.__insertionAdapterOfEmployee = new EntityInsertionAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        // nullif(?,0): an employee never saved (id 0) gets its id from the table.
        return "INSERT OR ABORT INTO `employees` (`employeeId`,`fullName`,`employeeNo`,`email`,`strategyHours`,`strategyType`,`minBreakMinutes`,`minBreakPeriod`,`registrationCode`,`pinCode`,`managerId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        __bindEmployee(stmt, value);
      }
    };
    // Matches on employeeId alone, so the other fields are ignored; an id with no row deletes
    // nothing and raises no error.
    this.__deletionAdapterOfEmployee = new EntityDeletionOrUpdateAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `employees` WHERE `employeeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        stmt.bindLong(1, value.getEmployeeId());
      }
    };
    // employeeId appears in SET and in WHERE with the same value, so the row keeps its id.
    // Example: for id 5, parameters 1 and 12 are both 5.
    this.__updateAdapterOfEmployee = new EntityDeletionOrUpdateAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `employees` SET `employeeId` = ?,`fullName` = ?,`employeeNo` = ?,`email` = ?,`strategyHours` = ?,`strategyType` = ?,`minBreakMinutes` = ?,`minBreakPeriod` = ?,`registrationCode` = ?,`pinCode` = ?,`managerId` = ? WHERE `employeeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        __bindEmployee(stmt, value);
        stmt.bindLong(12, value.getEmployeeId());
      }
    };
  }

  // Binds the eleven columns in table order to parameters 1 to 11.
  private static void __bindEmployee(SupportSQLiteStatement stmt, Employee value) {
    // The id is bound as is; only the insert SQL turns 0 into NULL, so update and delete use 0 as
    // a real id.
    stmt.bindLong(1, value.getEmployeeId());
    // Each nullable string column gets bindNull when empty, because bindString does not accept
    // null.
    if (value.getFullName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getFullName());
    }
    if (value.getEmployeeNo() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getEmployeeNo());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getEmail());
    }
    // int fields are bound as long, the only integer binding the statement has.
    stmt.bindLong(5, value.getStrategyHours());
    stmt.bindLong(6, value.getStrategyType());
    stmt.bindLong(7, value.getMinBreakMinutes());
    stmt.bindLong(8, value.getMinBreakPeriod());
    if (value.getRegistrationCode() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getRegistrationCode());
    }
    if (value.getPinCode() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getPinCode());
    }
    stmt.bindLong(11, value.getManagerId());
  }

  @Override
  public void insert(final Employee employee) {
    // Not allowed while a suspending transaction is open on this thread; if the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmployee.insert(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Employee employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEmployee.handle(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Employee employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfEmployee.handle(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Employee>> loadEmployeesSync() {
    // The query runs when the LiveData is observed and again whenever the employees table changes.
    // The statement is reused across those runs, so it is released only when the callable is
    // finalized.
    final String _sql = "SELECT * FROM employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"employees"}, false, new Callable<List<Employee>>() {
      @Override
      public List<Employee> call() throws Exception {
        return __queryEmployeeList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Employee> getAllEmployees() {
    // Runs at once on the calling thread, and the statement is released afterwards.
    final String _sql = "SELECT * FROM employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    try {
      return __queryEmployeeList(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public List<Employee> getAllEmployeesByMId(final long managedByMId) {
    // Only employees whose managerId equals the argument are returned, in no set order.
    final String _sql = "SELECT * FROM employees WHERE managerId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, managedByMId);
    __db.assertNotSuspendingTransaction();
    try {
      return __queryEmployeeList(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<EmployeeWithManagerName>> getEmployeeWithManagerName() {
    // LEFT JOIN, so an employee whose manager is not a user still shows, with a null name.
    final String _sql = "SELECT employees.*, users.displayName AS managerName FROM employees LEFT JOIN users ON employees.managerId = users.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __createEmployeeWithManagerNameLiveData(_statement);
  }

  @Override
  public LiveData<List<EmployeeWithManagerName>> getEmployeesWithManagerNameByMId(final long managedByMId) {
    final String _sql = "SELECT employees.*, users.displayName AS managerName FROM employees LEFT JOIN users ON employees.managerId = users.id WHERE employees.managerId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, managedByMId);
    return __createEmployeeWithManagerNameLiveData(_statement);
  }

  private LiveData<List<EmployeeWithManagerName>> __createEmployeeWithManagerNameLiveData(final RoomSQLiteQuery _statement) {
    // Observes both tables because managerName comes from users, so a change to either reruns the
    // query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"employees","users"}, false, new Callable<List<EmployeeWithManagerName>>() {
      @Override
      public List<EmployeeWithManagerName> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only displayName is taken from users, under an alias, so shared column names such as
          // email resolve to the employees columns in the converter.
          final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
          final List<EmployeeWithManagerName> _result = new ArrayList<EmployeeWithManagerName>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EmployeeWithManagerName _item = new EmployeeWithManagerName();
            // The class has no @Embedded, so its employee is filled from the employees columns.
            _item.employee = __entityCursorConverter_comObrolorAtdapplicationDataModelEmployee(_cursor);
            // Null when the join finds no user or the user's displayName is null.
            if (_cursor.isNull(_cursorIndexOfManagerName)) {
              _item.managerName = null;
            } else {
              _item.managerName = _cursor.getString(_cursorIndexOfManagerName);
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
  public Employee getEmployeeByNo(final String employeeNo) {
    // With no ORDER BY, which of several employees sharing a number is returned is not fixed. A
    // null argument compares with = NULL, which matches no row, so null is returned.
    final String _sql = "SELECT * FROM employees WHERE employeeNo = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (employeeNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, employeeNo);
    }
    return __queryEmployee(_statement);
  }

  @Override
  public Employee getEmployeeByPinCode(final String pinCode) {
    // Same rules as getEmployeeByNo: the first match in no set order, and null for a null PIN or
    // no match.
    final String _sql = "SELECT * FROM employees WHERE pinCode = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pinCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pinCode);
    }
    return __queryEmployee(_statement);
  }

  @Override
  public Integer isPinUnique(final String pinCode, final long employeeId) {
    // Counts the other employees with this PIN; the employee's own row is left out.
    final String _sql = "SELECT COUNT(*) FROM employees WHERE pinCode = ? AND employeeId <> ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pinCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pinCode);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, employeeId);
    // COUNT(*) always yields exactly one non-null row, so the result is the count, and 0 means no
    // other employee has the PIN. Example: if employees 3 and 8 share a PIN, passing 3 returns 1,
    // while passing 0 for an unsaved employee returns 2. A null PIN counts 0.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released, since it reads from that statement.
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getRowCount() {
    final String _sql = "SELECT COUNT(*) FROM employees";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns on every change to employees and emits the new count.
    return __db.getInvalidationTracker().createLiveData(new String[]{"employees"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  // Runs the statement on the calling thread; the caller releases it.
  private List<Employee> __queryEmployeeList(final RoomSQLiteQuery _statement) {
    // Sizes the list from the row count. The cursor is closed in finally even if a row fails to
    // convert, but the statement is left to the caller.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Employee> _result = new ArrayList<Employee>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comObrolorAtdapplicationDataModelEmployee(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // First row or null; releases the statement.
  private Employee __queryEmployee(final RoomSQLiteQuery _statement) {
    // Unlike __queryEmployeeList, this also releases the statement, so its callers must not
    // release it again.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Employee _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comObrolorAtdapplicationDataModelEmployee(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the employees columns of the cursor's current row; ProjectEmployeeDao_Impl uses it too.
  static Employee __entityCursorConverter_comObrolorAtdapplicationDataModelEmployee(Cursor cursor) {
    final Employee _entity;
    // Indexes are looked up by name on each row, and each lookup throws if a column is missing, so
    // any query passed here must select all eleven employees columns.
    final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(cursor, "employeeId");
    final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(cursor, "fullName");
    final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(cursor, "employeeNo");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
    final int _cursorIndexOfStrategyHours = CursorUtil.getColumnIndexOrThrow(cursor, "strategyHours");
    final int _cursorIndexOfStrategyType = CursorUtil.getColumnIndexOrThrow(cursor, "strategyType");
    final int _cursorIndexOfMinBreakMinutes = CursorUtil.getColumnIndexOrThrow(cursor, "minBreakMinutes");
    final int _cursorIndexOfMinBreakPeriod = CursorUtil.getColumnIndexOrThrow(cursor, "minBreakPeriod");
    final int _cursorIndexOfRegistrationCode = CursorUtil.getColumnIndexOrThrow(cursor, "registrationCode");
    final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(cursor, "pinCode");
    final int _cursorIndexOfManagerId = CursorUtil.getColumnIndexOrThrow(cursor, "managerId");
    final String _tmpFullName;
    if (cursor.isNull(_cursorIndexOfFullName)) {
      _tmpFullName = null;
    } else {
      _tmpFullName = cursor.getString(_cursorIndexOfFullName);
    }
    final String _tmpEmployeeNo;
    if (cursor.isNull(_cursorIndexOfEmployeeNo)) {
      _tmpEmployeeNo = null;
    } else {
      _tmpEmployeeNo = cursor.getString(_cursorIndexOfEmployeeNo);
    }
    final String _tmpEmail;
    if (cursor.isNull(_cursorIndexOfEmail)) {
      _tmpEmail = null;
    } else {
      _tmpEmail = cursor.getString(_cursorIndexOfEmail);
    }
    final int _tmpStrategyHours;
    // NOT NULL integer columns are read directly with no null check.
    _tmpStrategyHours = cursor.getInt(_cursorIndexOfStrategyHours);
    final int _tmpStrategyType;
    _tmpStrategyType = cursor.getInt(_cursorIndexOfStrategyType);
    final int _tmpMinBreakMinutes;
    _tmpMinBreakMinutes = cursor.getInt(_cursorIndexOfMinBreakMinutes);
    final int _tmpMinBreakPeriod;
    _tmpMinBreakPeriod = cursor.getInt(_cursorIndexOfMinBreakPeriod);
    final String _tmpRegistrationCode;
    if (cursor.isNull(_cursorIndexOfRegistrationCode)) {
      _tmpRegistrationCode = null;
    } else {
      _tmpRegistrationCode = cursor.getString(_cursorIndexOfRegistrationCode);
    }
    final String _tmpPinCode;
    if (cursor.isNull(_cursorIndexOfPinCode)) {
      _tmpPinCode = null;
    } else {
      _tmpPinCode = cursor.getString(_cursorIndexOfPinCode);
    }
    final long _tmpManagerId;
    // managerId is read as a long to match the manager id bound with bindLong elsewhere.
    _tmpManagerId = cursor.getLong(_cursorIndexOfManagerId);
    // The constructor takes the ten other fields, so the id is set afterwards through the setter.
    _entity = new Employee(_tmpFullName,_tmpEmployeeNo,_tmpEmail,_tmpStrategyHours,_tmpStrategyType,_tmpMinBreakMinutes,_tmpMinBreakPeriod,_tmpRegistrationCode,_tmpPinCode,_tmpManagerId);
    final long _tmpEmployeeId;
    _tmpEmployeeId = cursor.getLong(_cursorIndexOfEmployeeId);
    _entity.setEmployeeId(_tmpEmployeeId);
    return _entity;
  }

  // Returns an empty list because every employees column is a plain string or number and needs no
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
