/*
 * Stores and reads attendance records in SQLite through Room, implementing the abstract
 * AttendanceRecordDao. The constructor builds three reusable statement adapters, and insert,
 * deleteRecord and updateRecord each run one adapter inside its own transaction. Query methods
 * turn Date arguments into Long timestamps through DateConverter and bind them to a pooled
 * RoomSQLiteQuery. They then map each cursor row into an AttendanceRecord, Holiday, Employee or
 * count, and release the cursor and statement in a finally block. Methods that defer to the
 * superclass, such as checkInRecord or registerLeaveRecords, are wrapped in one transaction, so
 * every read and write they make commits or rolls back together.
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

import com.obrolor.atdapplication.base.DateConverter;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DAO bound to one RoomDatabase; every statement, transaction and change notification
 * goes through that handle, and the three write adapters are built once and reused for each write.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AttendanceRecordDao_Impl extends AttendanceRecordDao {
    // Handle used to open transactions, run queries and reach the invalidation tracker that drives
    // the LiveData query.
    private final RoomDatabase db;

    // Reusable insert statement for a single AttendanceRecord; insert() calls it only between
    // beginTransaction and endTransaction.
    private final EntityInsertionAdapter<AttendanceRecord> insertionAdapterOfAttendanceRecord;

    // Deletes by primary key alone, so only the id of the record passed in matters.
    private final EntityDeletionOrUpdateAdapter<AttendanceRecord> deletionAdapterOfAttendanceRecord;

    // Rewrites every column of the row whose id matches the record passed in.
    private final EntityDeletionOrUpdateAdapter<AttendanceRecord> updateAdapterOfAttendanceRecord;

    // Builds the adapters once. Each one binds a record's fields to its placeholders by position,
    // so the bind indices must stay in step with the column lists in createQuery whenever a column
    // is added or reordered.
    public AttendanceRecordDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfAttendanceRecord = new EntityInsertionAdapter<AttendanceRecord>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite choose the key. For
                // example, a new record with id 0 gets a fresh id, while id 7 is stored as 7. If
                // row 7 already exists, the OR ABORT conflict rule fails the statement with an
                // exception.
                return "INSERT OR ABORT INTO `attendanceRecords` (`id`,`timeIn`,`timeOut`,`status`,`presentReason`,`breakReason`,`employeeId`,`projectName`,`pinchMethod`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            // Placeholder 1 is the id and 2 to 9 follow the column list. timeIn, timeOut and
            // projectName are bound as SQL NULL when absent, and the int fields are widened to
            // long.
            @Override
            public void bind(SupportSQLiteStatement stmt, AttendanceRecord value) {
                stmt.bindLong(1, value.getId());
                Long _tmp;
                // The converter can return null, which is why each timestamp goes through a Long
                // and a null check before it is bound.
                _tmp = DateConverter.dateToTimestamp(value.getTimeIn());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                Long _tmp_1;
                _tmp_1 = DateConverter.dateToTimestamp(value.getTimeOut());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                // status, presentReason, breakReason and pinchMethod are stored as plain integers,
                // with no check on their range here.
                stmt.bindLong(4, value.getStatus());
                stmt.bindLong(5, value.getPresentReason());
                stmt.bindLong(6, value.getBreakReason());
                stmt.bindLong(7, value.getEmployeeId());
                // A null project name is stored as NULL, which later filters of the form
                // projectName = ? can never match.
                if (value.getProjectName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getProjectName());
                }
                stmt.bindLong(9, value.getPinchMethod());
            }
        };
        this.deletionAdapterOfAttendanceRecord = new EntityDeletionOrUpdateAdapter<AttendanceRecord>(database) {
            @Override
            public String createQuery() {
                // Only the primary key is used, so a record whose id has no row deletes nothing
                // and raises no error.
                return "DELETE FROM `attendanceRecords` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AttendanceRecord value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapterOfAttendanceRecord = new EntityDeletionOrUpdateAdapter<AttendanceRecord>(database) {
            @Override
            public String createQuery() {
                // The id is both set and used in the WHERE clause, so this statement can change
                // field values but never the key. If no row has that id, nothing is updated. OR
                // ABORT makes any constraint failure throw and undo this statement.
                return "UPDATE OR ABORT `attendanceRecords` SET `id` = ?,`timeIn` = ?,`timeOut` = ?,`status` = ?,`presentReason` = ?,`breakReason` = ?,`employeeId` = ?,`projectName` = ?,`pinchMethod` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AttendanceRecord value) {
                // Bindings 1 to 9 mirror the insert adapter exactly; keep the two in step.
                stmt.bindLong(1, value.getId());
                Long _tmp;
                _tmp = DateConverter.dateToTimestamp(value.getTimeIn());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                Long _tmp_1;
                _tmp_1 = DateConverter.dateToTimestamp(value.getTimeOut());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                stmt.bindLong(4, value.getStatus());
                stmt.bindLong(5, value.getPresentReason());
                stmt.bindLong(6, value.getBreakReason());
                stmt.bindLong(7, value.getEmployeeId());
                if (value.getProjectName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getProjectName());
                }
                stmt.bindLong(9, value.getPinchMethod());
                // Placeholder 10 repeats the id for WHERE `id` = ?; it is the value that selects
                // which row is rewritten.
                stmt.bindLong(10, value.getId());
            }
        };
    }

    // Runs the single insert in its own transaction. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back. When the caller already
    // holds a transaction, this one nests inside it and commits only with the outer one.
    @Override
    public void insert(final AttendanceRecord record) {
        // Room's guard against running this blocking call from inside a suspending transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The row id SQLite assigns is not returned to the caller.
            this.insertionAdapterOfAttendanceRecord.insert(record);
            // Marking success before endTransaction is what makes the write commit; without it,
            // endTransaction would roll the insert back.
            this.db.setTransactionSuccessful();
        } finally {
            // endTransaction runs even after an exception, so this call never leaves the database
            // inside an open transaction.
            this.db.endTransaction();
        }
    }

    // Deletes by id within a transaction. The affected-row count from handle is dropped, so the
    // caller cannot tell whether a row existed.
    @Override
    public void deleteRecord(final AttendanceRecord record) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle binds the record's id and runs the DELETE once.
            this.deletionAdapterOfAttendanceRecord.handle(record);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    // Same transaction pattern as deleteRecord, using the full-row update adapter; an unknown id
    // changes nothing and does not throw.
    @Override
    public void updateRecord(final AttendanceRecord record) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.updateAdapterOfAttendanceRecord.handle(record);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    // Runs the superclass implementation inside one transaction, so every read it makes sees the
    // same state of the tables. The result is returned only after success is marked, and an
    // exception leaves the transaction unmarked so endTransaction rolls it back.
    @Override
    public List<DayRecord> getDayRecords(final Date startDate, final Date endDate,
            final long employeeId, final String projectName, final boolean includeToday) {
        this.db.beginTransaction();
        try {
            // If the superclass calls other methods of this DAO, their queries and nested
            // transactions run inside this one.
            List<DayRecord> _result = super.getDayRecords(startDate, endDate, employeeId, projectName, includeToday);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // Wraps the superclass lookup for one employee so that its queries run in a single
    // transaction; the DayRecord comes straight from super.
    @Override
    public DayRecord getDayRecordNow(final long employeeId) {
        this.db.beginTransaction();
        try {
            DayRecord _result = super.getDayRecordNow(employeeId);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // Wraps the superclass check-out logic; any reads and updates it performs commit together, or
    // none do if it throws.
    @Override
    public List<AttendanceRecord> addCheckOutTime(final long employeeId, final Date timeOut,
            final int breakReason, final int punchMethod) {
        this.db.beginTransaction();
        try {
            List<AttendanceRecord> _result = super.addCheckOutTime(employeeId, timeOut, breakReason, punchMethod);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // Check-in logic from the superclass, made atomic here so that whatever records it reads and
    // writes are committed as one unit.
    @Override
    public List<AttendanceRecord> checkInRecord(final long employeeId, final String projectName,
            final int punchMethod) {
        this.db.beginTransaction();
        try {
            List<AttendanceRecord> _result = super.checkInRecord(employeeId, projectName, punchMethod);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // Runs the superclass range lookup in one transaction; the weekend flags are passed through
    // unchanged.
    @Override
    public List<AttendanceRecord> getExistRecords(final long employeeId, final Date dateFrom,
            final Date dateTo, final boolean includeSat,
            final boolean includeSun) {
        this.db.beginTransaction();
        try {
            List<AttendanceRecord> _result = super.getExistRecords(employeeId, dateFrom, dateTo, includeSat, includeSun);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // A leave over a date range can touch many rows. Wrapping the superclass call means either all
    // of them commit or, on an exception, none do.
    @Override
    public List<AttendanceRecord> registerLeaveRecords(final Date dateFrom, final Date dateTo,
            final int presentReason, final int breakReason, final long employeeId,
            final String projectName, final int punchMethod,
            final boolean includeSat, final boolean includeSun,
            final boolean overwriteHoliday) {
        this.db.beginTransaction();
        try {
            List<AttendanceRecord> _result = super.registerLeaveRecords(dateFrom, dateTo, presentReason, breakReason, employeeId, projectName, punchMethod, includeSat, includeSun, overwriteHoliday);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // If the superclass calls insert or updateRecord, their transactions nest inside this one, so
    // this outer endTransaction decides whether anything commits; the int result is passed back
    // unchanged.
    @Override
    public int insertOrUpdateRecord(final boolean isNew, final AttendanceRecord record) {
        this.db.beginTransaction();
        try {
            int _result = super.insertOrUpdateRecord(isNew, record);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    // Finds the employee's latest record whose timeIn lies strictly between the bounds and whose
    // status equals open, or returns null. Example: if rows at 08:00 and 13:00 both match, ORDER
    // BY timeIn DESC puts 13:00 first, and only that row is read.
    @Override
    AttendanceRecord isOpenCheckInRecordsExist(final long employeeId, final Date todayBegin,
            final Date todayEnd, final int open) {
        // Both bounds are exclusive, so a record whose timeIn equals todayBegin exactly is not
        // found; rows with NULL timeIn never satisfy the comparisons.
        final String _sql = "SELECT * FROM attendanceRecords where timeIn > ? AND timeIn < ? AND status = ? AND employeeId = ? ORDER BY timeIn DESC";
        // acquire hands out a pooled statement sized for four arguments. It must be released in
        // the finally block below and not touched afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        // Arguments are bound by 1-based position, in the order the placeholders appear in the
        // SQL.
        int _argIndex = 1;
        Long _tmp;
        // A null Date binds NULL, and a comparison with NULL is never true, so a null bound yields
        // no rows.
        _tmp = DateConverter.dateToTimestamp(todayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(todayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        // open is bound as a plain integer and matches only rows whose stored status holds the
        // same number.
        _statement.bindLong(_argIndex, open);
        _argIndex = 4;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        // The cursor is read directly rather than copied into memory, and the query has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up by name once per query. getColumnIndexOrThrow throws
            // if a column is missing, so a renamed column fails at once instead of reading the
            // wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            final AttendanceRecord _result;
            // moveToFirst is false on an empty result, which yields null; any later matching rows
            // are never read.
            if (_cursor.moveToFirst()) {
                final Date _tmpTimeIn;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                // A NULL timeIn reaches the converter as a null Long rather than being read as 0.
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                final Date _tmpTimeOut;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                // The constructor does not take the id, so the id is set from its own column right
                // after construction.
                _result = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to the pool even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every record of one employee and project whose timeIn lies in the inclusive range,
    // oldest first, or an empty list when none match.
    @Override
    public List<AttendanceRecord> getRecordsAtDateByEmployeeProject(final Date dayBegin,
            final Date dayEnd, final long employeeId, final String projectName) {
        // Both bounds are inclusive here, unlike in the open-record queries, so a record that
        // starts exactly at dayBegin or dayEnd is included.
        final String _sql = "SELECT * FROM attendanceRecords where timeIn >= ? AND timeIn <= ? AND employeeId = ? AND projectName = ? ORDER BY timeIn ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(dayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(dayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        _argIndex = 4;
        // A null projectName binds NULL, and projectName = NULL is never true in SQL, so such a
        // call always returns an empty list, even for records stored without a project.
        if (projectName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, projectName);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            // getCount sizes the list up front, and the loop then walks each row once.
            final List<AttendanceRecord> _result = new ArrayList<AttendanceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AttendanceRecord _item;
                final Date _tmpTimeIn;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                final Date _tmpTimeOut;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                // This mapping matches the other AttendanceRecord readers field for field. A new
                // column must be added to every one of these copies and to both write adapters.
                _item = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Observable version of getRecordsAtDateByEmployee. The arguments are bound once here, and the
    // Callable reruns the same statement each time the attendanceRecords table changes, pushing a
    // new list to active observers.
    @Override
    public LiveData<List<AttendanceRecord>> getRecordsAtDateByEmployeeSync(final Date dayBegin,
            final Date dayEnd, final long employeeId) {
        final String _sql = "SELECT * FROM attendanceRecords where timeIn >= ? AND timeIn <= ? AND employeeId = ? ORDER BY timeIn ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(dayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(dayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        // The table array tells the invalidation tracker which writes trigger a rerun, and false
        // means the query is not run inside a transaction. Room's LiveData runs the Callable on a
        // background executor, not on the caller's thread.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"attendanceRecords"}, false, new Callable<List<AttendanceRecord>>() {
            @Override
            public List<AttendanceRecord> call() throws Exception {
                // Uses the outer db field. The cursor is closed after each run, but the statement
                // is kept for the next one.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
                    final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
                    final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
                    final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
                    final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
                    final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
                    // A fresh list is built on every rerun, so a list already delivered to
                    // observers is never changed afterwards.
                    final List<AttendanceRecord> _result = new ArrayList<AttendanceRecord>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AttendanceRecord _item;
                        final Date _tmpTimeIn;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                        }
                        _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                        final Date _tmpTimeOut;
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                        }
                        _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final int _tmpPresentReason;
                        _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                        final int _tmpBreakReason;
                        _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                        final long _tmpEmployeeId;
                        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                        final String _tmpProjectName;
                        if (_cursor.isNull(_cursorIndexOfProjectName)) {
                            _tmpProjectName = null;
                        } else {
                            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                        }
                        final int _tmpPinchMethod;
                        _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                        _item = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    // The returned list becomes the LiveData's new value, which observers receive
                    // on the main thread.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement stays acquired as long as the LiveData may rerun it. It goes back to
            // the pool only when the Callable is garbage-collected and finalize runs.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Blocking version of the LiveData query above. It runs on the caller's thread and returns a
    // one-time snapshot ordered by timeIn ascending.
    @Override
    public List<AttendanceRecord> getRecordsAtDateByEmployee(final Date dayBegin, final Date dayEnd,
            final long employeeId) {
        // Inclusive bounds: with dayBegin at midnight and dayEnd at the last instant of that day,
        // every record starting that day is returned, including one at exactly midnight.
        final String _sql = "SELECT * FROM attendanceRecords where timeIn >= ? AND timeIn <= ? AND employeeId = ? ORDER BY timeIn ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(dayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(dayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            final List<AttendanceRecord> _result = new ArrayList<AttendanceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AttendanceRecord _item;
                final Date _tmpTimeIn;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                final Date _tmpTimeOut;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                _item = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns one record of the employee with status equal to open and timeIn strictly inside the
    // bounds, or null if there is none.
    @Override
    AttendanceRecord isRecordsOpen(final long employeeId, final Date todayBegin, final Date todayEnd,
            final int open) {
        // LIMIT 1 without ORDER BY leaves the choice of row to SQLite when several match;
        // isOpenCheckInRecordsExist orders by timeIn DESC when the latest one is needed.
        final String _sql = "SELECT * FROM attendanceRecords where timeIn > ? AND timeIn < ? AND status = ? AND employeeId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(todayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(todayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, open);
        _argIndex = 4;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            final AttendanceRecord _result;
            // Only the first row is mapped, and LIMIT 1 means the cursor holds at most that one.
            if (_cursor.moveToFirst()) {
                final Date _tmpTimeIn;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                final Date _tmpTimeOut;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                _result = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the employee's records with timeIn strictly inside the bounds whose status equals
    // close and whose breakReason equals lunchBreak.
    @Override
    Integer isLunchBreak(final long employeeId, final Date todayBegin, final Date todayEnd,
            final int close, final int lunchBreak) {
        // COUNT(*) returns exactly one row, so with no matches the result is 0 rather than null;
        // two matching records give 2.
        final String _sql = "SELECT COUNT(*) FROM attendanceRecords where timeIn > ? AND timeIn < ? AND status = ? AND breakReason = ?  AND employeeId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(todayBegin);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(todayEnd);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, close);
        _argIndex = 4;
        _statement.bindLong(_argIndex, lunchBreak);
        _argIndex = 5;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final Integer _result;
            // The count sits in column 0 and is read by position, since the query returns a single
            // column.
            if (_cursor.moveToFirst()) {
                final Integer _tmp_2;
                if (_cursor.isNull(0)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(0);
                }
                _result = _tmp_2;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Loads every row of the holidays table, in no guaranteed order, on the calling thread.
    @Override
    public List<Holiday> getHolidaysAsync() {
        final String _sql = "SELECT * FROM holidays";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // from and to are read as text and passed to Holiday as they were stored, without
            // parsing.
            final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
            final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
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
                // Holiday's constructor takes name, from and to; its id is set afterwards from the
                // id column.
                _item = new Holiday(_tmpName, _tmpFrom, _tmpTo);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up one employee by employeeId and returns null if none exists.
    @Override
    Employee loadEmployee(final long id) {
        // LIMIT 1 lets SQLite stop after the first match, and only that row is mapped.
        final String _sql = "select * from employees where employeeId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
            final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeNo");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfStrategyHours = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyHours");
            final int _cursorIndexOfStrategyType = CursorUtil.getColumnIndexOrThrow(_cursor, "strategyType");
            final int _cursorIndexOfMinBreakMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minBreakMinutes");
            final int _cursorIndexOfMinBreakPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "minBreakPeriod");
            final int _cursorIndexOfRegistrationCode = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationCode");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
            final int _cursorIndexOfManagerId = CursorUtil.getColumnIndexOrThrow(_cursor, "managerId");
            final Employee _result;
            if (_cursor.moveToFirst()) {
                final String _tmpFullName;
                if (_cursor.isNull(_cursorIndexOfFullName)) {
                    _tmpFullName = null;
                } else {
                    _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                }
                final String _tmpEmployeeNo;
                if (_cursor.isNull(_cursorIndexOfEmployeeNo)) {
                    _tmpEmployeeNo = null;
                } else {
                    _tmpEmployeeNo = _cursor.getString(_cursorIndexOfEmployeeNo);
                }
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                final int _tmpStrategyHours;
                _tmpStrategyHours = _cursor.getInt(_cursorIndexOfStrategyHours);
                final int _tmpStrategyType;
                _tmpStrategyType = _cursor.getInt(_cursorIndexOfStrategyType);
                final int _tmpMinBreakMinutes;
                _tmpMinBreakMinutes = _cursor.getInt(_cursorIndexOfMinBreakMinutes);
                final int _tmpMinBreakPeriod;
                _tmpMinBreakPeriod = _cursor.getInt(_cursorIndexOfMinBreakPeriod);
                final String _tmpRegistrationCode;
                if (_cursor.isNull(_cursorIndexOfRegistrationCode)) {
                    _tmpRegistrationCode = null;
                } else {
                    _tmpRegistrationCode = _cursor.getString(_cursorIndexOfRegistrationCode);
                }
                final String _tmpPinCode;
                if (_cursor.isNull(_cursorIndexOfPinCode)) {
                    _tmpPinCode = null;
                } else {
                    _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode);
                }
                final long _tmpManagerId;
                _tmpManagerId = _cursor.getLong(_cursorIndexOfManagerId);
                // The constructor takes the ten columns other than employeeId; the key is assigned
                // separately through setEmployeeId.
                _result = new Employee(_tmpFullName, _tmpEmployeeNo, _tmpEmail, _tmpStrategyHours, _tmpStrategyType, _tmpMinBreakMinutes, _tmpMinBreakPeriod, _tmpRegistrationCode, _tmpPinCode, _tmpManagerId);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                _result.setEmployeeId(_tmpEmployeeId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the employee's stored records that overlap the interval from timeIn to timeOut.
    @Override
    Integer isTimeInOutValid(final long employeeId, final Date timeIn, final Date timeOut) {
        // Two intervals overlap when each starts before the other ends. Because the first
        // placeholder takes timeOut and the second takes timeIn, the test is stored.timeIn <
        // timeOut AND stored.timeOut > timeIn. Example: stored 09:00–12:00 and new 11:00–13:00
        // count 1, while new 12:00–13:00 counts 0 because touching ends do not overlap. Rows with
        // NULL timeOut never count.
        final String _sql = "SELECT COUNT(*) FROM attendanceRecords where (timeIn < ? AND timeOut > ?) AND employeeId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        Long _tmp;
        // timeOut is bound first because the SQL compares it with the stored timeIn.
        _tmp = DateConverter.dateToTimestamp(timeOut);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(timeIn);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp_2;
                if (_cursor.isNull(0)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(0);
                }
                _result = _tmp_2;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Same overlap count, but it skips the row with the given id so that a record being edited is
    // not counted against itself.
    @Override
    Integer isTimeInOutValid(final long employeeId, final Date timeIn, final Date timeOut,
            final long id) {
        // Example: moving record 5 from 09:00–12:00 to 09:30–12:00 counts 0 when record 5 was the
        // only one covering that time, since id <> ? drops it.
        final String _sql = "SELECT COUNT(*) FROM attendanceRecords where (timeIn < ? AND timeOut > ?) AND employeeId = ? AND id <> ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(timeOut);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(timeIn);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, id);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp_2;
                if (_cursor.isNull(0)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(0);
                }
                _result = _tmp_2;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the employee's records whose interval strictly contains the instant time.
    @Override
    List<AttendanceRecord> recordsScheduledAt(final long employeeId, final Date time) {
        // The same time fills both placeholders, giving timeIn < time AND timeOut > time. Example:
        // for a record 09:00–12:00, time 10:00 matches while 09:00 and 12:00 do not.
        final String _sql = "SELECT * FROM attendanceRecords where (timeIn < ? AND timeOut > ?) AND employeeId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        Long _tmp;
        // Each binding converts the same Date separately, so a null time binds NULL twice and
        // returns an empty list.
        _tmp = DateConverter.dateToTimestamp(time);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(time);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            final List<AttendanceRecord> _result = new ArrayList<AttendanceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AttendanceRecord _item;
                final Date _tmpTimeIn;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_2);
                final Date _tmpTimeOut;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_3);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                _item = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the employee's stored records that clash with the range from timeIn to timeOut,
    // using three cases joined by OR.
    @Override
    List<AttendanceRecord> recordsExist(final long employeeId, final Date timeIn, final Date timeOut) {
        // Case one: a stored record spans the new start. Case two: it spans the new end. Case
        // three: it lies wholly inside the new range, ends included. Example for new 10:00–11:00:
        // stored 09:00–10:30 matches case one, 10:30–12:00 case two and 10:00–11:00 case three,
        // while 08:00–10:00 matches none.
        final String _sql = "SELECT * FROM attendanceRecords where ((timeIn < ? AND timeOut > ?) OR (timeIn < ? AND timeOut > ?) OR (timeIn >= ? AND timeOut <= ?)) AND employeeId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        // Seven placeholders in SQL order: timeIn, timeIn, timeOut, timeOut, timeIn, timeOut,
        // employeeId.
        int _argIndex = 1;
        Long _tmp;
        _tmp = DateConverter.dateToTimestamp(timeIn);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(timeIn);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 3;
        Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(timeOut);
        if (_tmp_2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_2);
        }
        _argIndex = 4;
        Long _tmp_3;
        _tmp_3 = DateConverter.dateToTimestamp(timeOut);
        if (_tmp_3 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_3);
        }
        _argIndex = 5;
        Long _tmp_4;
        _tmp_4 = DateConverter.dateToTimestamp(timeIn);
        if (_tmp_4 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_4);
        }
        _argIndex = 6;
        Long _tmp_5;
        _tmp_5 = DateConverter.dateToTimestamp(timeOut);
        if (_tmp_5 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_5);
        }
        _argIndex = 7;
        // employeeId is ANDed with all three cases together, so records of other employees never
        // clash.
        _statement.bindLong(_argIndex, employeeId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "timeIn");
            final int _cursorIndexOfTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOut");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfPresentReason = CursorUtil.getColumnIndexOrThrow(_cursor, "presentReason");
            final int _cursorIndexOfBreakReason = CursorUtil.getColumnIndexOrThrow(_cursor, "breakReason");
            final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
            final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
            final int _cursorIndexOfPinchMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pinchMethod");
            final List<AttendanceRecord> _result = new ArrayList<AttendanceRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AttendanceRecord _item;
                final Date _tmpTimeIn;
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfTimeIn)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfTimeIn);
                }
                _tmpTimeIn = DateConverter.fromTimestamp(_tmp_6);
                final Date _tmpTimeOut;
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTimeOut)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getLong(_cursorIndexOfTimeOut);
                }
                _tmpTimeOut = DateConverter.fromTimestamp(_tmp_7);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpPresentReason;
                _tmpPresentReason = _cursor.getInt(_cursorIndexOfPresentReason);
                final int _tmpBreakReason;
                _tmpBreakReason = _cursor.getInt(_cursorIndexOfBreakReason);
                final long _tmpEmployeeId;
                _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
                final String _tmpProjectName;
                if (_cursor.isNull(_cursorIndexOfProjectName)) {
                    _tmpProjectName = null;
                } else {
                    _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
                }
                final int _tmpPinchMethod;
                _tmpPinchMethod = _cursor.getInt(_cursorIndexOfPinchMethod);
                _item = new AttendanceRecord(_tmpTimeIn, _tmpTimeOut, _tmpStatus, _tmpPresentReason, _tmpBreakReason, _tmpEmployeeId, _tmpProjectName, _tmpPinchMethod);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Room reads this list to learn which converter instances must be supplied when the database
    // is built. It is empty, so none need supplying; DateConverter is used here only through
    // static calls.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
