/*
 * Wraps the project-employee DAO so callers can save, delete or unlink projects and their
 * employees. Writes are handed to the disk executor from AppExecutors.getInstance() and return at
 * once, so a caller cannot tell when they finish. The name check instead runs on the calling
 * thread and returns its answer directly.
 */
package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.ProjectEmployeeCrossRef;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.util.AppExecutors;

public class ShareProjectWithEmployeesRepository {

    private final AppDatabase mDatabase;

    public ShareProjectWithEmployeesRepository(final AppDatabase database) {
        mDatabase = database;

    }

    // Singleton class design pattern
    private static ShareProjectWithEmployeesRepository sInstance;

    /**
     * Checks for null once without the lock and again inside it, so at most one instance is built.
     * The database passed on later calls is not used; they get the existing instance.
     */
    public static ShareProjectWithEmployeesRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (ShareProjectWithEmployeesRepository.class) {
                if (sInstance == null) {
                    sInstance = new ShareProjectWithEmployeesRepository(database);
                }
            }
        }
        return sInstance;
    }

    public void insertOrUpdateProjectWithEmployees(final boolean isNewProject, final ProjectWithEmployees projectWithEmployees) {
        AppExecutors.getInstance().diskIO().execute(() -> mDatabase.projectEmployeeDao()
                .insertOrUpdateProjectWithEmployees(isNewProject, projectWithEmployees));
    }

    public void deleteProjectWithEmployees(final ProjectWithEmployees projectWithEmployees) {
        AppExecutors.getInstance().diskIO().execute(() -> mDatabase.projectEmployeeDao()
                .deleteProjectWithEmployees(projectWithEmployees));
    }

    //check if unique: project name by given: project id (to check for editing project)
    public boolean isNameUnique(String projectName, long projectId) {
        // The DAO result is compared to zero: 0 gives true, and any other value, such as 1, gives
        // false.
        return mDatabase.projectEmployeeDao().isNameUnique(projectName, projectId) == 0;
    }

    public void delete(final ProjectEmployeeCrossRef projectEmployee) {
         AppExecutors.getInstance().diskIO().execute(() -> mDatabase.projectEmployeeDao()
         .delete(projectEmployee));
    }
}
