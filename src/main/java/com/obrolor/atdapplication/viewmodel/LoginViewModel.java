/*
 * Drives the login screen. It validates typed credentials into a LoginFormState, checks
 * credentials or registers a user on a background disk executor, and publishes the outcome as
 * LoginResult LiveData. Background work never sets LiveData directly; each result is posted to the
 * main-thread executor, because setValue must run there. Password and email changes and user
 * lookup come back from LoginRepository as RxJava Completable and Maybe for the caller to
 * subscribe to. The nested factory supplies the Application and the repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.datarepository.LoginRepository;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.ui.login.LoginFormState;
import com.obrolor.atdapplication.ui.login.LoginResult;
import com.obrolor.atdapplication.util.AppExecutors;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

/**
 * Login ViewModel
 */
public class LoginViewModel extends AndroidViewModel {

    /**
     * Starts with no username or password error, so observers receive an initial state at once.
     */
    private final MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>(new LoginFormState(null, null));
    private final MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    /**
     * Fetched once in the constructor; every getUserCount call returns this same LiveData.
     */
    private final LiveData<Integer> userCount;
    private final LoginRepository loginRepository;

    /**
     * This constructor is package-private, so code outside the package gets instances through
     * LoginViewModelFactory.
     */
    LoginViewModel(Application application, LoginRepository loginRepository) {
        super(application);
        this.loginRepository = loginRepository;
        this.userCount = loginRepository.userCount();
    }

    public LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    public LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public LiveData<Integer> getUserCount() {
        return userCount;
    }

    /**
     * Returns the Completable without subscribing. As with RxJava generally, nothing runs until
     * the caller subscribes; the two methods below behave the same way.
     */
    public Completable setNewPassword(String newPassword, long id) {
        return loginRepository.setNewPassword(newPassword, id);
    }

    public Completable setNewEmail(String newEmail, long id) {
        return loginRepository.setNewEmail(newEmail, id);
    }

    public Maybe<User> getUserById(long id) {
        return loginRepository.getUserById(id);
    }

    public void login(final String username, final String password) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Read on the disk thread before the try block. A null storedPassword simply fails the
            // equals check below.
            String storedPassword = loginRepository.getPassword(username);
            try {
                // equals is called on the typed password. A null password therefore throws, and
                // the catch turns that into login_failed.
                if (password.equals(storedPassword)) {
                    User user = loginRepository.getUser(username);
                    // A matching password with no user returned still ends as login_failed, the
                    // same as a wrong password.
                    if (user != null) {
                        {
                            LoggedInUserView loggedInUserView = new LoggedInUserView(user.getDisplayName(), user.getUserName(), user.getUserType(), user.getId(), user.getEmail());
                            // Posted to the main thread because MutableLiveData.setValue may not
                            // be called from the disk thread.
                            AppExecutors.getInstance().mainThread().execute(() -> loginResult.setValue(new LoginResult(loggedInUserView)));
                        }
                    } else {
                        AppExecutors.getInstance().mainThread().execute(() -> loginResult.setValue(new LoginResult(R.string.login_failed)));
                    }
                } else {
                    AppExecutors.getInstance().mainThread().execute(() -> loginResult.setValue(new LoginResult(R.string.login_failed)));
                }
            } catch (Exception e) {
                // Any exception during the check reaches the view only as login_failed.
                e.printStackTrace();
                // pass error to view
                AppExecutors.getInstance().mainThread().execute(() -> loginResult.setValue(new LoginResult(R.string.login_failed)));
            }
        });
    }

    public void signUp(final int userType, final String userName, final String email, final String password, final String displayName) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                User user = new User(userType, userName, email, password, displayName);
                // A null return is reported as sign_up_user_exist. Any exception in this block
                // reports fail_sign_up instead.
                User insertedUser = loginRepository.insertFirstUserWithReturn(user);
                if (insertedUser == null) {
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            loginResult.setValue(new LoginResult(R.string.sign_up_user_exist));
                        }
                    });
                } else {
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Builds the logged-in view from the user the repository returned, not
                            // from the input, so the id comes from the inserted user.
                            loginResult.setValue(new LoginResult(new LoggedInUserView(insertedUser.getDisplayName(), insertedUser.getUserName(), insertedUser.getUserType(), insertedUser.getId(), insertedUser.getEmail())));
                        }
                    });

                }
            } catch (Exception e) {
                // pass error to view
                AppExecutors.getInstance().mainThread().execute(() -> loginResult.setValue(new LoginResult(R.string.fail_sign_up)));
            }
        });
    }

    /**
     * The username is checked first, so only one error shows at a time. For example, a blank
     * username reports invalid_username even when the password is also too short.
     */
    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // Username validation check
    private boolean isUserNameValid(String username) {
        if (username != null) {
            // Whitespace-only names count as empty: "   " trims to "" and fails.
            return !username.trim().isEmpty();
        }
        return false;
    }

    // Password validation check
    private boolean isPasswordValid(String password) {
        // The password needs more than five characters after trimming. "abc123" passes with 6,
        // while " abcde " trims to 5 and fails.
        return password != null && password.trim().length() > 5;
    }

    /**
     * Factory for creating {@link LoginViewModel} with a constructor that takes
     * a {@link LoginRepository}.
     */
    public static class LoginViewModelFactory implements ViewModelProvider.Factory {

        private final LoginRepository mRepository;
        private final Application mApplication;

        public LoginViewModelFactory(Application application) {
            this.mApplication = application;
            // The Application must be a BasicApp. The same Application is kept so the
            // AndroidViewModel constructor can receive it.
            this.mRepository = ((BasicApp) application).getLoginRepository();

        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a LoginViewModel, so use this factory only to
            // request that class.
            return (T) new LoginViewModel(mApplication, mRepository);
        }
    }


}
