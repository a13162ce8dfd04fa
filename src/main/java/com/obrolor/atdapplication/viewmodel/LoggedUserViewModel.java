/*
 * Keeps one LoggedInUserView for the session. It starts as a placeholder and is overwritten field
 * by field when a user is set.
 */
package com.obrolor.atdapplication.viewmodel;

import androidx.lifecycle.ViewModel;

import com.obrolor.atdapplication.ui.login.LoggedInUserView;

/**
 * View model that stores LoggedInUserView for current logged in user
 */
@SuppressWarnings("unused")
public class LoggedUserViewModel extends ViewModel {

    /**
     * Placeholder values are empty strings and -1 for user type and id, until setLoggedInUser
     * runs.
     */
    private final LoggedInUserView loggedInUser = new LoggedInUserView("", "", -1, -1L, "");

    public LoggedUserViewModel() {
    }

    public LoggedInUserView getSelected() {
        return loggedInUser;
    }

    /**
     * Mutates the same instance in place, so a reference obtained earlier from getSelected stays
     * the current one.
     */
    public void setLoggedInUser(String displayName, String userName, int userType, long userId, String email) {
        loggedInUser.setDisplayName(displayName);
        loggedInUser.setUserName(userName);
        loggedInUser.setUserType(userType);
        loggedInUser.setUserId(userId);
        loggedInUser.setEmail(email);
    }
}
