/*
 * Gives the UI access to users. Reads return the DAO's LiveData directly, so observers are
 * refreshed by Room. Writes are posted to the shared disk-IO executor, so they never block the
 * caller but report no result or failure back to it.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.List;

/**
 * Singleton. Only the database from the first call is kept.
 */
public class UserRepository {

    private static UserRepository sInstance;
    private final AppDatabase mDatabase;

    public UserRepository(final AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Any later database argument is ignored once an instance exists.
     */
    public static UserRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (UserRepository.class) {
                if (sInstance == null) {
                    sInstance = new UserRepository(database);
                }
            }
        }
        return sInstance;
    }

    public LiveData<List<ManagerIdAndName>> getManagers() {
        return mDatabase.userDao().getManagers();
    }

    public LiveData<List<User>> getUsers() {
        return mDatabase.userDao().getUsers();
    }

    /**
     * Returns at once. The insert runs later on the disk-IO executor, so an exception it throws
     * stays on that thread.
     */
    public void insertUser(final User user) {
        AppExecutors.getInstance().diskIO().execute(() -> mDatabase.userDao().insert(user));
    }

    /**
     * Like ShareUserRepository.deleteUser: the user's employees go back to "no manager".
     */
    public void deleteUser(final User user) {
        // Runs off the caller's thread like insertUser, so the deletion is not finished when this
        // returns.
        AppExecutors.getInstance().diskIO().execute(() -> mDatabase.userDao().deleteUserAndReassignEmployee(user));
    }
}
