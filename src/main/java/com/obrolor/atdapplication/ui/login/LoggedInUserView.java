/*
 * Carries the logged-in user's display name, user name, type, id and email in plain mutable
 * fields. Because it implements Serializable, it can travel as a single value in an Intent extra
 * or a Bundle.
 */
package com.obrolor.atdapplication.ui.login;

/**
 * User details of the logged-in user shown to the UI.
 */
public class LoggedInUserView implements java.io.Serializable {
    private String displayName;
    private String userName;
    private int userType;
    private long userId;
    private String email;

    /**
     * The display name comes before the user name, and both are Strings, so swapping them still
     * compiles.
     */
    public LoggedInUserView(String displayName, String userName, int userType, long userId, String email) {
        this.displayName = displayName;
        this.userName = userName;
        this.userType = userType;
        this.userId = userId;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
