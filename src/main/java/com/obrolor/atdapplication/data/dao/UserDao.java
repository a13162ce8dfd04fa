package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.data.model.User;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

public interface UserDao {
    /**
     * The password column as stored, or null when no user has this name.
     */
    String getPassword(String userName);

    LiveData<Integer> getRowCount();

    User loadUser(String userName);

    Maybe<User> getUserById(long id);

    Completable setNewPassword(String password, long id);

    Completable setNewEmail(String email, long id);

    /**
     * Inserts the user only while the users table is empty and returns it with its new id;
     * returns null when a user already exists.
     */
    User insertFirstUserWithReturn(User user);

    void insert(User user);

    void update(User user);

    /**
     * Hands the user's employees back to "no manager" (id 1) and deletes the user, in one
     * transaction.
     */
    void deleteUserAndReassignEmployee(User user);

    LiveData<List<ManagerIdAndName>> getManagers();

    LiveData<List<User>> getUsers();
}
