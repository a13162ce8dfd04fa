package com.obrolor.atdapplication.ui.login;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Result of login or sign-up: the user details on success, else a string resource with the error.
 */
public class LoginResult {
    @Nullable
    private LoggedInUserView success;
    @Nullable
    @StringRes
    private Integer error;

    public LoginResult(@Nullable @StringRes Integer error) {
        this.error = error;
    }

    public LoginResult(@Nullable LoggedInUserView success) {
        this.success = success;
    }

    @Nullable
    public LoggedInUserView getSuccess() {
        return success;
    }

    @Nullable
    @StringRes
    public Integer getError() {
        return error;
    }
}
