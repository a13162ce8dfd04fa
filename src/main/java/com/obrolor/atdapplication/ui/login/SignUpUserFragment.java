/*
 * Takes the details of a new administrator account, checks them locally and asks LoginViewModel to
 * sign the user up. It then reacts to the result the view model publishes. On success it opens
 * NoticeDialogFragment, which leads on to the company form; on error it shows a toast. The
 * buttonClicked flag links the click handler and the observer, so a result is acted on only after
 * a tap in the current view.
 */
package com.obrolor.atdapplication.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.viewmodel.LoginViewModel;

public class SignUpUserFragment extends Fragment {
    /**
     * Scoped to this fragment, so the view model and its last result outlive view recreation while
     * the fragment sits on the back stack.
     */
    private LoginViewModel loginViewModel;
    private ProgressBar loadingProgressBar;
    /**
     * Reset in onCreateView and set on each tap of sign up. The observer ignores results while it
     * is false.
     */
    private Boolean buttonClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginViewModel = new ViewModelProvider(this, new LoginViewModel.LoginViewModelFactory(requireActivity().getApplication())).get(
                LoginViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity act = getActivity();
        if (act != null) {
            act.setTitle(getString(R.string.admin_user));
        }
    }

    private void createMenu(Menu menu) {
        MenuItem menuItem;

        menuItem = menu.findItem(R.id.action_add_new);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.action_load_holidays_cz);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            FragmentActivity act = getActivity();
            if (act != null)
                act.onBackPressed();
            return true;
        }
        return false;
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_user, container, false);
        // Example: after a successful sign-up and continue, pressing back recreates this view. The
        // new observer receives the success result already held by the view model. Because this
        // flag is false again, the notice dialog is not shown a second time.
        buttonClicked = false;

        EditText userNameText = view.findViewById(R.id.editTextUserName);
        EditText displayNameText = view.findViewById(R.id.editTextDisplayName);
        EditText emailText = view.findViewById(R.id.editTextEmail);
        EditText passwordText = view.findViewById(R.id.editTextPassword);
        EditText password2Text = view.findViewById(R.id.editTextPasswordConfirm);

        final Button signupButton = view.findViewById(R.id.buttonSignUp);
        loadingProgressBar = view.findViewById(R.id.progressBarStatus);

        loadingProgressBar.setVisibility(ProgressBar.GONE);

        signupButton.setOnClickListener(v -> {
            // Every check runs before the early return, so all failing fields show their errors
            // together. For example, an empty display name, user name "ab" and password "12345"
            // mark all three fields.
            boolean nepovolenaKombinaceZnaku = false;
            buttonClicked = true;

            if (displayNameText.getText().toString().length() < 1) {
                displayNameText.setError(getString(R.string.display_name_empty));
                nepovolenaKombinaceZnaku = true;
            }
            if (userNameText.getText().toString().length() < 3) {
                userNameText.setError(getString(R.string.user_name_longer));
                nepovolenaKombinaceZnaku = true;
            }

            String newPassword = passwordText.getText().toString();
            String password2 = password2Text.getText().toString();
            if (newPassword.length() < 6) {
                passwordText.setError(getString(R.string.password_longer));
                nepovolenaKombinaceZnaku = true;
            }

            if (nepovolenaKombinaceZnaku)
                return;

            // The confirm field is compared only after the length checks pass, so a mismatch error
            // never appears alongside the other errors.
            if (newPassword.equals(password2)) {
                //muze se pokracovat
                loadingProgressBar.setVisibility(ProgressBar.VISIBLE);
                // Registers the account with the admin user type. The spinner stays visible until
                // the observer sees a result.
                loginViewModel.signUp(Constant.USER_TYPE_ADMIN, userNameText.getText().toString(), emailText.getText().toString(), newPassword,
                        displayNameText.getText().toString());
            } else {
                password2Text.setError(getString(R.string.password_mismatch));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        // Uses the view lifecycle owner, so this observer goes away with the view and a fresh one
        // is added each time the view is recreated.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), loginResult -> {
            if (loginResult == null || !buttonClicked) {
                return;
            }
            loadingProgressBar.setVisibility(ProgressBar.GONE);

            // Error and success are checked independently, not as alternatives.
            if (loginResult.getError() != null) {
                showLoginFailed(loginResult.getError());
            }

            LoggedInUserView loggedInUserView = loginResult.getSuccess();
            if (loggedInUserView != null) {
                showNoticeDialog(loggedInUserView);
            }
        });
    }

    /**
     * Called only with a non-null error, because the Integer is unboxed into the string resource
     * id Toast needs.
     */
    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(requireContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    public void showNoticeDialog(LoggedInUserView loggedInUserView) {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new NoticeDialogFragment(loggedInUserView);
        // Back presses and outside touches do not close the dialog; its continue button is the
        // only way out.
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "NoticeDialogFragment");
    }

}
