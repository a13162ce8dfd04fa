/*
 * Gives access to stored users. Lookups by user name run on the calling thread and return the
 * DAO's User. Insert, update and delete are queued on the disk executor from
 * AppExecutors.getInstance() and may return before the write happens.
 */
package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.util.AppExecutors;

public class ShareUserRepository {
    private final AppDatabase mDatabase;

    public ShareUserRepository(final AppDatabase database) {
        mDatabase = database;
    }

    // Singleton class design pattern
    private static volatile ShareUserRepository sInstance;

    /**
     * Only the first call's database is kept; later calls get the same instance whatever they
     * pass.
     */
    public static ShareUserRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (ShareUserRepository.class) {
                if (sInstance == null) {
                    sInstance = new ShareUserRepository(database);
                }
            }
        }
        return sInstance;
    }

    public User loadUser(final String userName) {
        return mDatabase.userDao().loadUser(userName);
    }

    public void insertUser(final User user) {
        AppExecutors.getInstance().diskIO().execute(() ->
                mDatabase.userDao().insert(user));
    }

    public void updateUser(final User user) {
        AppExecutors.getInstance().diskIO().execute(() ->
                mDatabase.userDao().update(user));
    }

    //this will delete user and reassign the linked employees
    public void deleteUser(final User user) {
        AppExecutors.getInstance().diskIO().execute(() ->
                mDatabase.userDao().deleteUserAndReassignEmployee(user));
    }
}
