/*
 * Runs the login screen: it checks the form as the user types, logs in through the ViewModel and,
 * on success, starts the admin activity with the user's details and finishes itself. The user
 * count decides whether the sign-up or the login block is shown. The forgotten-password path loads
 * the first admin user and opens a popup at the bottom of the window that can mail a new random
 * password to the stored address, writing it to the database only after the mail goes out; if no
 * address is stored, one can be entered and stored first. Every Rx chain goes into one
 * CompositeDisposable, cleared in onDestroy.
 */
package com.obrolor.atdapplication.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.viewmodel.LoginViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableCompletableObserver;
import io.reactivex.rxjava3.observers.DisposableMaybeObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class LoginActivity extends AppCompatActivity {

    private LoginViewModel loginViewModel;
    /**
     * Latest non-null form state from the ViewModel; the editor-action and login-button handlers
     * read its errors instead of validating the text again.
     */
    private LoginFormState mLoginFormState;
    /**
     * Holds the admin lookup, email update and password reset chains, so onDestroy can dispose any
     * that are still running.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Set from the user count; true when no user exists or the count is unknown. It both chooses
     * the visible block and guards the sign-up button.
     */
    private Boolean isPossibleSignUp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loginViewModel = new ViewModelProvider(this, new LoginViewModel.LoginViewModelFactory(this.getApplication())).get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.editTextUserName);
        final EditText passwordEditText = findViewById(R.id.editTextPassword);
        final Button loginButton = findViewById(R.id.buttonLogIn);
        final Button buttonSignUp = findViewById(R.id.buttonSignUp);
        final LinearLayout linearLayoutSignUp = findViewById(R.id.linearLayoutSignUp);
        final LinearLayout linearLayoutLogin = findViewById(R.id.linearLayoutLogin);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);
        // The spinner starts hidden and is shown only when the login button starts a login.
        loadingProgressBar.setVisibility(View.GONE);
        final TextView textViewForgetPassword = findViewById(R.id.textViewForgetPassword);

        // Null states are skipped, so mLoginFormState keeps the last real state.
        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            mLoginFormState = loginFormState;
        });

        loginViewModel.getLoginResult().observe(this, loginResult -> {
            if (loginResult == null) {
                return;
            }
            // The spinner is hidden for both failure and success before either is handled.
            loadingProgressBar.setVisibility(View.GONE);
            if (loginResult.getError() != null) {
                showLoginFailed(loginResult.getError());
                return;
            }
            if (loginResult.getSuccess() != null) {
                // The admin screen receives the user name, display name, type, id and email of the
                // logged-in user as extras under the Constant keys.
                final Intent intent = new Intent(this, AdminMainActivity.class);
                intent.putExtra(Constant.KEY_LOGGED_IN_USER_NAME, loginResult.getSuccess().getUserName());
                intent.putExtra(Constant.KEY_LOGGED_IN_DISPLAY_NAME, loginResult.getSuccess().getDisplayName());
                intent.putExtra(Constant.KEY_LOGGED_IN_USER_TYPE, loginResult.getSuccess().getUserType());
                intent.putExtra(Constant.KEY_LOGGED_IN_USER_ID, loginResult.getSuccess().getUserId());
                intent.putExtra(Constant.KEY_LOGGED_IN_USER_EMAIL, loginResult.getSuccess().getEmail());
                startActivity(intent);

                setResult(Activity.RESULT_OK);

                //Complete and destroy login activity once successful
                finish();
            }
        });
        // A count of zero or less, or no count at all, means no account exists yet: sign-up is
        // shown and login hidden. With one or more users only login is shown; for example, a count
        // of 1 gives isPossibleSignUp false.
        loginViewModel.getUserCount().observe(this, count -> {
            if (count == null) {
                isPossibleSignUp = true;
            } else {
                isPossibleSignUp = count <= 0;
            }

            if (!isPossibleSignUp) {
                linearLayoutSignUp.setVisibility(View.GONE);
                linearLayoutLogin.setVisibility(View.VISIBLE);
            } else {
                linearLayoutSignUp.setVisibility(View.VISIBLE);
                linearLayoutLogin.setVisibility(View.GONE);
            }
        });

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            // Both fields share this watcher, so an edit in either sends the current pair of
            // values for validation, which updates the form state observed above.
            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        // On Next a username error is shown on the field; returning false lets the system also
        // carry out its default handling of the action.
        usernameEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (mLoginFormState.getUsernameError() != null) {
                    usernameEditText.requestFocus();
                    usernameEditText.setError(getString(mLoginFormState.getUsernameError()));
                }
            }
            return false;
        });

        // Done starts a login only when the form state has no password error; this path does not
        // show the spinner the button shows.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mLoginFormState.getPasswordError() != null) {
                    passwordEditText.requestFocus();
                    passwordEditText.setError(getString(mLoginFormState.getPasswordError()));
                } else {
                    loginViewModel.login(usernameEditText.getText().toString(),
                            passwordEditText.getText().toString());
                }
            }
            return false;
        });
        // The button checks only the password error, so a username error alone does not stop the
        // login call.
        loginButton.setOnClickListener(view -> {
            if (mLoginFormState.getPasswordError() != null) {
                passwordEditText.requestFocus();
                passwordEditText.setError(getString(mLoginFormState.getPasswordError()));
            } else {
                loadingProgressBar.setVisibility(View.VISIBLE);
                loginViewModel.login(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        });

        buttonSignUp.setOnClickListener(view -> {
            // Once a user exists, sign-up is refused with a non-cancellable warning that only the
            // close button dismisses.
            if (!isPossibleSignUp) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.no_sign_up))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNeutralButton(R.string.close, (dialogInterface, i) -> dialogInterface.dismiss())
                        .create().show();
            } else {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });

        textViewForgetPassword.setOnClickListener(c-> {
            // Looks up the first admin user off the main thread. A found user opens the reset
            // popup, while an error and an empty result (no such user) both end in the same toast.
            mDisposable.add(loginViewModel.getUserById(Constant.FIRST_ADMIN_USER_ID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableMaybeObserver<User>() {
                        @Override
                        public void onSuccess(@NonNull User user) {
                            popupWindowResetPassword(user.getUserName(), user.getEmail());
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.can_not_find_admin_user), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            Toast.makeText(getApplicationContext(), getString(R.string.can_not_find_admin_user), Toast.LENGTH_SHORT).show();
                        }
                    }));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the pending chains, so their callbacks no longer reach this activity's
        // views or popups after it is gone, while the container itself can still take new chains.
        if (mDisposable != null) {
            mDisposable.clear();
        }
    }

    /**
     * errorString is a string resource id, which Toast resolves into text.
     */
    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back and then also finishes the activity explicitly.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a deferred send: nothing is mailed until the Completable is subscribed, and each
     * subscription sends again. It completes once Transport.send returns, or fails carrying the
     * message of any MessagingException.
     */
    private Completable sendEmailCompletable(final String subject, final String message, final String emailAddress) {
        return Completable.create(emitter -> {
            Properties prop = new Properties();
            prop.put("mail.transport.protocol", "smtp");
            // The system properties mail.smtp.host and mail.smtp.port can point the mail elsewhere (tests: this machine).
            prop.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.seznam.cz"));
            prop.put("mail.smtp.auth", "true");
            prop.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));

            // Session.getDefaultInstance creates the default session on its first call and returns
            // that same session afterwards, so properties passed on later calls are not applied.
            Session session = Session.getDefaultInstance(prop, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication("sender@mail.example", "YOUR_SMTP_PASSWORD");
                }
            });
            MimeMessage mimeMessage = new MimeMessage(session);
            try {
                mimeMessage.setFrom(new InternetAddress("sender@mail.example"));
                // A malformed recipient makes this constructor throw AddressException, which is a
                // MessagingException, so it reaches onError the same way a failed send does.
                InternetAddress toAddress = new InternetAddress(emailAddress);
                mimeMessage.addRecipients(Message.RecipientType.TO, String.valueOf(toAddress));

                mimeMessage.setSubject(subject);
                mimeMessage.setText(message);
                Transport.send(mimeMessage);

                // Completion is skipped when the subscriber has already disposed, for example
                // after onDestroy.
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                // The observer receives a plain Throwable carrying only the localized message
                // text, which its dialog then shows.
                emitter.onError(new Throwable(e.getLocalizedMessage()));
            }
        });
    }

    /**
     * Shows a cancellable dialog with a single close button; both mail flows report their results
     * through it.
     */
    private void displayAlertMessage(final String title, final String text) {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(true)
                .setNeutralButton(R.string.close, (dialogInterface, i) -> dialogInterface.dismiss())
                .create().show();
    }

    /**
     * Builds the reset popup for the given admin user. With a stored address, the address field
     * and update button are locked and the link for replacing the address is shown; with an empty
     * address, the field is open for entry and the link is hidden. The Close button dismisses it,
     * and a finished reset attempt dismisses it too.
     */
    private void popupWindowResetPassword(final String username, final String emailAddress) {
        final LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = layoutInflater.inflate(R.layout.popwindow_forget_password, null);

        PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView textViewUserName = v.findViewById(R.id.textViewUserName);
        final TextView textViewCanNotGetEmail = v.findViewById(R.id.textViewCanNotGetEmail);
        final EditText editTextTextEmailAddress = v.findViewById(R.id.editTextTextEmailAddress);
        final Button buttonUpdateEmail = v.findViewById(R.id.buttonUpdateEmail);
        final ProgressBar progressBar = v.findViewById(R.id.progressBar);
        final TextView textViewEmailError = v.findViewById(R.id.textViewEmailError);
        final Button buttonClose = v.findViewById(R.id.buttonClose);
        final Button buttonSend = v.findViewById(R.id.buttonSend);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        if (emailAddress.length() > 0) {
            editTextTextEmailAddress.setEnabled(false);
            buttonUpdateEmail.setEnabled(false);

            textViewCanNotGetEmail.setVisibility(View.VISIBLE);
        } else {
            editTextTextEmailAddress.setEnabled(true);
            buttonUpdateEmail.setEnabled(true);

            textViewCanNotGetEmail.setVisibility(View.INVISIBLE);
        }

        // Measuring the content first gives its height before the popup is shown, which the
        // placement below needs.
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textViewUserName.setText(username);
        editTextTextEmailAddress.setText(emailAddress);

        final int y_dropDown = v.getMeasuredHeight();

        // Puts the popup's top edge its own height above the bottom of the window, so it sits at
        // the bottom; for example, a 2000-pixel window and 600-pixel content give y = 1400.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, getWindow().getDecorView().getHeight() - y_dropDown);

        // Checks the typed address against the platform email pattern. A bad address only shows an
        // error, while a good one disables the button, shows progress and starts the update; the
        // popup is updated to the measured size in both cases.
        buttonUpdateEmail.setOnClickListener(c -> {
            final String newEmail = editTextTextEmailAddress.getText().toString();
            // The notice mailed to the old address names the app, the user and the new address.
            final String subject = getString(R.string.app_name) + " - " + getString(R.string.update_email);
            final String message = subject + "\n" + getString(R.string.user_name) + ": "
                    + username + "\n" + getString(R.string.new_email) + ": " + newEmail;

            if (!Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                textViewEmailError.setText(getString(R.string.email_format_wrong));
            } else {
                textViewEmailError.setText("");

                progressBar.setVisibility(View.VISIBLE);
                buttonUpdateEmail.setEnabled(false);

                buttonUpdateEmailClicked(newEmail, emailAddress, subject, message, editTextTextEmailAddress, buttonUpdateEmail, textViewCanNotGetEmail, progressBar, buttonSend);
            }
            popupWindow.update(v.getMeasuredWidth(), v.getMeasuredHeight());
        });

        // A new six-character password is drawn on every press, even one that is rejected. Only a
        // valid address leads to a send, and the stored password changes only if that mail
        // succeeds.
        buttonSend.setOnClickListener(c -> {
            final String sendTo = editTextTextEmailAddress.getText().toString();
            final String newPassword = getRandomString();
            final String subject = getString(R.string.app_name) + " - " + getString(R.string.reset_password);
            final String message = subject + "\n" + getString(R.string.user_name) + ": "
                    + username + "\n" + getString(R.string.new_password) + ": " + newPassword;

            if (!Patterns.EMAIL_ADDRESS.matcher(sendTo).matches()) {
                textViewEmailError.setText(getString(R.string.email_format_wrong));
            } else {
                textViewEmailError.setText("");

                progressBar.setVisibility(View.VISIBLE);
                buttonSend.setEnabled(false);

                buttonSendClicked(sendTo, subject, message, newPassword, popupWindow);
            }
            popupWindow.update();
        });

        buttonClose.setOnClickListener(c -> popupWindow.dismiss());

        // Confirming unlocks the address field and the update button so a replacement address can
        // be typed and stored.
        textViewCanNotGetEmail.setOnClickListener(c -> new AlertDialog.Builder(LoginActivity.this)
                .setMessage(R.string.update_email_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    editTextTextEmailAddress.setEnabled(true);
                    editTextTextEmailAddress.findFocus();
                    buttonUpdateEmail.setEnabled(true);
                    // The reset goes only to a stored address: Send waits until the new one is stored.
                    buttonSend.setEnabled(false);

                    dialogInterface.dismiss();
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.dismiss())
                .create().show());
    }

    /**
     * Stores a new admin address. With an old address on record, the notice goes there first and
     * the database is updated only after it is sent, so a failed mail leaves the old address in
     * place; with no old address, a Completable that completes at once lets the update run
     * directly. Success locks the field again and enables Send; failure shows the error and
     * enables the update button again.
     */
    private void buttonUpdateEmailClicked(final String newEmail, final String oldEmail, final String subject, final String message, final EditText editTextEmail, final Button buttonUpdateEmail, final TextView textViewCanNotGetEmail, final ProgressBar progressBar, final Button buttonSend) {
        Completable completable;
        if (oldEmail.isEmpty()) {
            // Completes only if not already disposed, the same way sendEmailCompletable does, so
            // andThen behaves alike in both branches.
            completable = Completable.create(emitter -> {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            });
        } else {
            completable = sendEmailCompletable(subject, message, oldEmail);
        }
        // notify the old address (if any), then set new email in database and update editTextEmail, buttonUpdateEmail, textViewCanNotGetEmail, buttonSend
        mDisposable.add(completable
                .andThen(loginViewModel.setNewEmail(newEmail, Constant.FIRST_ADMIN_USER_ID))    // update database
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableCompletableObserver() {
                    // subscribeOn moves the mail and database work to the IO scheduler wherever it
                    // appears in the chain, and observeOn brings these callbacks back to the main
                    // thread so they can change views.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        displayAlertMessage(subject, e.getMessage());
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (buttonUpdateEmail != null) {
                            buttonUpdateEmail.setEnabled(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Each view argument is checked for null before use. On success the form
                        // goes back to the locked state, with Send ready for the newly stored
                        // address.
                        if (editTextEmail != null) {
                            editTextEmail.setEnabled(false);
                        }
                        if (buttonUpdateEmail != null) {
                            buttonUpdateEmail.setEnabled(false);
                        }
                        if (textViewCanNotGetEmail != null) {
                            textViewCanNotGetEmail.setVisibility(View.VISIBLE);
                        }
                        if (buttonSend != null) {
                            buttonSend.setEnabled(true);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.email_updated), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Mails the new password first and writes it to the first admin user only after the mail is
     * sent, so a failed send leaves the stored password as it was. The popup is dismissed on both
     * outcomes and the result is shown in a dialog, which names the address on success.
     */
    private void buttonSendClicked(final String sendTo, final String subject, final String message, final String newPassword, final PopupWindow popupWindow) {
        mDisposable.add(sendEmailCompletable(subject, message, sendTo)
                .andThen(loginViewModel.setNewPassword(newPassword, Constant.FIRST_ADMIN_USER_ID)) // update database once the mail went out
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        displayAlertMessage(subject, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        displayAlertMessage(subject, getString(R.string.email_sent) + ": " + sendTo);
                    }
                }));
    }

    /**
     * Draws six characters, each picked independently by SecureRandom from 10 digits and 26
     * lowercase letters. That gives 36 to the power 6, or 2,176,782,336, possible passwords.
     */
    private String getRandomString() {
        String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";

        final int n = 6;
        Random random = new SecureRandom();

        StringBuilder password = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            password.append(chars.charAt(random.nextInt(chars.length())));
        return password.toString();
    }

}
