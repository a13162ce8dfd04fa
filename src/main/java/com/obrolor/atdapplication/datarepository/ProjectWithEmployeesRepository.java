/*
 * Singleton over the project-employee DAO. It offers a LiveData list of projects with their linked
 * employees and a synchronous list of the project names linked to one employee.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

import java.util.List;

public class ProjectWithEmployeesRepository {

    private static ProjectWithEmployeesRepository sInstance;
    private final AppDatabase mDatabase;

    public ProjectWithEmployeesRepository(final AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first call's database is used.
     */
    public static ProjectWithEmployeesRepository getInstance(final AppDatabase database) {

        if (sInstance == null) {
            synchronized (ProjectWithEmployeesRepository.class) {
                if (sInstance == null) {
                    sInstance = new ProjectWithEmployeesRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * Each element is a ProjectWithEmployees built through the junction table, and the list
     * re-emits when the tables change.
     */
    public LiveData<List<ProjectWithEmployees>> getProjectWithEmployeesList() {
        return mDatabase.projectEmployeeDao().getProjectsWithEmployees();
    }

    /**
     * Runs on the calling thread and returns the names directly.
     */
    public List<String> getProjectNameListByEmployeeId(long id) {
        return mDatabase.projectEmployeeDao().getProjectNameListByEmployeeId(id);
    }
}
