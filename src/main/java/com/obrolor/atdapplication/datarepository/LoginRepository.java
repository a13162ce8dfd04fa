/*
 * Singleton over the user DAO, offering three call styles. getPassword, getUser and
 * insertFirstUserWithReturn run synchronously. userCount returns LiveData. getUserById,
 * setNewPassword and setNewEmail return RxJava Maybe and Completable values, which do nothing
 * until subscribed, so the caller picks the scheduler and handles errors.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.User;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

public class LoginRepository {

    private final AppDatabase mDatabase;
    private static volatile LoginRepository instance;

    /**
     * Private, so getInstance is the only entry point.
     */
    private LoginRepository(final AppDatabase database) {
        mDatabase = database;
    }

    public static LoginRepository getInstance(final AppDatabase database){

        if(instance == null){
            synchronized (LoginRepository.class){
                if(instance == null){
                    instance = new LoginRepository(database);
                }
            }
        }
        return instance;
    }

    public String getPassword(String username){
        return mDatabase.userDao().getPassword(username);
    }

    public LiveData<Integer> userCount(){
        return mDatabase.userDao().getRowCount();
    }

    public User getUser(String username){
        return mDatabase.userDao().loadUser(username);
    }

    /**
     * Completes empty when no user has this id.
     */
    public Maybe<User> getUserById(long id){
        return mDatabase.userDao().getUserById(id);
    }

    /**
     * The string goes to the DAO as given; it is not run through CryptUtil here, unlike
     * User.setPassword.
     */
    public Completable setNewPassword(String password, long id){
        return mDatabase.userDao().setNewPassword(password, id);
    }

    public Completable setNewEmail(String email, long id){
        return mDatabase.userDao().setNewEmail(email, id);
    }

    /**
     * Returns the User the DAO gives back after inserting.
     */
    public User insertFirstUserWithReturn(User user){

        return mDatabase.userDao().insertFirstUserWithReturn(user);
    }
}
