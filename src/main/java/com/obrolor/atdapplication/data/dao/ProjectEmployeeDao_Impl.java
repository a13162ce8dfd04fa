/*
 * Keeps projects and their team links in ProjectEmployeeCrossRef, and reads projects back joined
 * to their employees, through Room. Writes go through per-statement adapters built in the
 * constructor. insertOrUpdateProjectWithEmployees and deleteProjectWithEmployees each pair a
 * project write with a rewrite or removal of its links in one transaction, using the shared
 * delete-team statement. getProjectsWithEmployees loads project rows, maps each project id to an
 * empty employee list, then fills those lists from a single join query. The name list and the
 * name-collision count run as blocking queries on the caller's thread.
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

import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectEmployeeCrossRef;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectEmployeeDao_Impl implements ProjectEmployeeDao {
  private final RoomDatabase __db;

  // nullif turns a projectId of 0 into NULL, so the table assigns a new id, which
  // insertAndReturnId hands back.
  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  private final EntityInsertionAdapter<ProjectEmployeeCrossRef> __insertionAdapterOfProjectEmployeeCrossRef;

  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

  private final EntityDeletionOrUpdateAdapter<ProjectEmployeeCrossRef> __deletionAdapterOfProjectEmployeeCrossRef;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTeam;

  public ProjectEmployeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `projects` (`projectId`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.getProjectId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__insertionAdapterOfProjectEmployeeCrossRef = new EntityInsertionAdapter<ProjectEmployeeCrossRef>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: an employee listed twice is linked once.
        return "INSERT OR IGNORE INTO `ProjectEmployeeCrossRef` (`employeeId`,`projectId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectEmployeeCrossRef value) {
        stmt.bindLong(1, value.employeeId);
        stmt.bindLong(2, value.projectId);
      }
    };
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `projects` WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.getProjectId());
      }
    };
    // Full-row update keyed on projectId; an id with no row updates nothing.
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `projects` SET `projectId` = ?,`name` = ? WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.getProjectId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getProjectId());
      }
    };
    // Matches on both ids, so only that exact employee-project pair is removed; the project and
    // employee rows stay.
    this.__deletionAdapterOfProjectEmployeeCrossRef = new EntityDeletionOrUpdateAdapter<ProjectEmployeeCrossRef>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProjectEmployeeCrossRef` WHERE `employeeId` = ? AND `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectEmployeeCrossRef value) {
        stmt.bindLong(1, value.employeeId);
        stmt.bindLong(2, value.projectId);
      }
    };
    // Removes every link of one project; the update path and the delete path both use it through
    // __deleteTeam.
    this.__preparedStmtOfDeleteTeam = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ProjectEmployeeCrossRef WHERE projectId = ?";
      }
    };
  }

  @Override
  public void insertOrUpdateProjectWithEmployees(final boolean isNewProject, final ProjectWithEmployees projectWithEmployees) {
    // The project row and its team are written in one transaction; the stored team is replaced by
    // employeeList.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Project _project = projectWithEmployees.project;
      if (isNewProject) {
        // The assigned id is written back into the caller's project object before the links are
        // made. For example, if the table assigns 7, every link below is inserted with projectId
        // 7.
        _project.setProjectId(__insertionAdapterOfProject.insertAndReturnId(_project));
      } else {
        // For an existing project the old links are cleared before relinking, so an employee
        // dropped from employeeList loses its link.
        __updateAdapterOfProject.handle(_project);
        __deleteTeam(_project.getProjectId());
      }
      // A null employeeList inserts no links; on update this leaves the project with no team,
      // since its old links were already deleted.
      if (projectWithEmployees.employeeList != null) {
        for (Employee _employee : projectWithEmployees.employeeList) {
          __insertionAdapterOfProjectEmployeeCrossRef.insert(new ProjectEmployeeCrossRef(_employee.getEmployeeId(), _project.getProjectId()));
        }
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProjectWithEmployees(final ProjectWithEmployees projectWithEmployees) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Links are removed first, then the project row. Only project.getProjectId() is used here;
      // employeeList is not read.
      __deleteTeam(projectWithEmployees.project.getProjectId());
      __deletionAdapterOfProject.handle(projectWithEmployees.project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds projectId and runs the shared delete. It opens no transaction of its own; both callers
  // run it inside theirs.
  private void __deleteTeam(final long projectId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTeam.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, projectId);
    try {
      _stmt.executeUpdateDelete();
    } finally {
      __preparedStmtOfDeleteTeam.release(_stmt);
    }
  }

  @Override
  public void delete(final ProjectEmployeeCrossRef projectEmployeeCrossRef) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProjectEmployeeCrossRef.handle(projectEmployeeCrossRef);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ProjectWithEmployees>> getProjectsWithEmployees() {
    final String _sql = "SELECT * FROM projects";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Projects and their teams are read in one transaction, so both come from the same state.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProjectEmployeeCrossRef","employees","projects"}, true, new Callable<List<ProjectWithEmployees>>() {
      @Override
      public List<ProjectWithEmployees> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Each projectId maps to the very list stored in its item, so filling the map's lists
            // fills the results in place.
            final HashMap<Long, ArrayList<Employee>> _collectionEmployeeList = new HashMap<Long, ArrayList<Employee>>();
            final List<ProjectWithEmployees> _result = new ArrayList<ProjectWithEmployees>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ProjectWithEmployees _item = new ProjectWithEmployees();
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              _item.project = new Project(_tmpName);
              _item.project.setProjectId(_cursor.getLong(_cursorIndexOfProjectId));
              // Every project starts with an empty list, not null, so a project without links
              // reports an empty team.
              _item.employeeList = new ArrayList<Employee>();
              _collectionEmployeeList.put(_item.project.getProjectId(), (ArrayList<Employee>) _item.employeeList);
              _result.add(_item);
            }
            // Runs after every project row is read, so the map is complete when the links are
            // matched.
            __fetchRelationshipemployeesAscomObrolorAtdapplicationDataModelEmployee(_collectionEmployeeList);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills each project's list with the employees linked to it through ProjectEmployeeCrossRef.
  private void __fetchRelationshipemployeesAscomObrolorAtdapplicationDataModelEmployee(final HashMap<Long, ArrayList<Employee>> _map) {
    // No projects means no lists to fill, so the join query is skipped.
    if (_map.isEmpty()) {
      return;
    }
    // The join reads every link without filtering by project id; rows are matched to projects
    // afterwards through the map.
    final String _sql = "SELECT `employees`.*, _junction.`projectId` FROM `ProjectEmployeeCrossRef` AS _junction INNER JOIN `employees` ON (_junction.`employeeId` = `employees`.`employeeId`)";
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      while(_cursor.moveToNext()) {
        // A row whose projectId has no list in the map is skipped. An employee linked to projects
        // 2 and 5 comes back as two rows and is added to both lists as two separate Employee
        // objects.
        final ArrayList<Employee> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          // Reuses EmployeeDao_Impl's converter, which reads the employee columns from this
          // cursor; the extra projectId column serves only as the map key.
          _tmpRelation.add(EmployeeDao_Impl.__entityCursorConverter_comObrolorAtdapplicationDataModelEmployee(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  @Override
  public List<String> getProjectNameListByEmployeeId(final long employeeId) {
    // The inner join returns only the projects this employee is linked to, with no ORDER BY, so
    // order is not fixed. An employee with no links gets an empty list.
    final String _sql = "SELECT projects.name FROM projects INNER JOIN ProjectEmployeeCrossRef ON projects.projectId = ProjectEmployeeCrossRef.projectId WHERE ProjectEmployeeCrossRef.employeeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, employeeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column; a null project name is kept as a null entry.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isNameUnique(final String name, final long projectId) {
    // Counts the other projects with this name; the project's own row is left out.
    final String _sql = "SELECT COUNT(*) FROM projects WHERE name = ? AND projectId <> ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // With a null name, `name = ?` never matches in SQL, so the count is 0.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The project's own id excludes its own row. For example, with 'A' stored under ids 3 and 8,
    // checking 'A' with id 3 counts only row 8 and returns 1.
    _argIndex = 2;
    _statement.bindLong(_argIndex, projectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row; the 0 fallback covers only an empty cursor.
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

  // These queries bind and read only long and String values, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
