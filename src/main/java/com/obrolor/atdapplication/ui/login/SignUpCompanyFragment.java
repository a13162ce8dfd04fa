/*
 * Collects company details after sign-up, saves them off the main thread, then opens
 * AdminMainActivity with the signed-in user's data. The later button skips the saving and goes
 * straight there. onCreate takes the repository from the application and the user fields from the
 * arguments NoticeDialogFragment set. onCreateView wires both buttons, and onViewCreated registers
 * a menu provider tied to the view lifecycle. Both paths finish the hosting activity after
 * starting the admin screen.
 */
package com.obrolor.atdapplication.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.datarepository.CompanyRepository;
import com.obrolor.atdapplication.util.AppExecutors;

public class SignUpCompanyFragment extends Fragment {
    private String loggedInUserName;
    private String loggedInDisplayName;
    /**
     * The -1 defaults remain only when the fragment has no arguments at all. If a bundle exists
     * but lacks the key, getInt and getLong return 0 instead.
     */
    private int loggedInUserType = -1;
    private long loggedInUserId = -1;
    private String loggedInUserEmail;
    private CompanyRepository mRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the application class to be BasicApp; any other Application fails this cast.
        BasicApp app = (BasicApp) requireActivity().getApplication();
        mRepository = app.getCompanyRepository();

        Bundle bundle = getArguments();
        if (bundle != null) {
            loggedInUserName = bundle.getString("loggedInUserName");
            loggedInDisplayName = bundle.getString("loggedInDisplayName");
            loggedInUserType = bundle.getInt("loggedInUserType");
            loggedInUserId = bundle.getLong("loggedInUserId");
            loggedInUserEmail = bundle.getString("loggedInUserEmail");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity act = getActivity();
        if (act != null)
            act.setTitle(R.string.company_detais);
    }

    /**
     * Hides the add-new and load-holidays actions that other menu sources contribute. The null
     * checks cover menus that do not contain those items.
     */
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

    /**
     * Handles only the home/up item, by going back. Returning false for every other item leaves it
     * to other handlers.
     */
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
        // Bound to the view lifecycle owner at RESUMED, so the provider is active only while this
        // screen is resumed and is removed when its view is destroyed. getViewLifecycleOwner is
        // usable only once the view exists, which is why this runs from onViewCreated.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_company, container, false);

        EditText companyNameText = view.findViewById(R.id.editTextCompanyName);
        EditText companyAddressText = view.findViewById(R.id.editTextCompanyAddress);
        EditText companyIdentifNrText = view.findViewById(R.id.editTextCompanyIdentifNr);
        EditText companyVatNrText = view.findViewById(R.id.editTextCompanyVatNr);

        final Button addButton = view.findViewById(R.id.buttonAdd);
        final Button laterButton = view.findViewById(R.id.buttonLater);

        addButton.setOnClickListener(v -> {
            // Field values are read here on the main thread, before the switch to the disk
            // executor, so the views are never touched from a background thread.
            String name = companyNameText.getText().toString();
            String address = companyAddressText.getText().toString();
            String identifNr = companyIdentifNrText.getText().toString();
            String vatNr = companyVatNrText.getText().toString();

            // The Company is built and inserted on the disk executor. If either step throws, the
            // catch posts a toast to the main thread and the user stays on this form.
            AppExecutors.getInstance().diskIO().execute(() -> {
                try {
                    Company newCompany = new Company(name, address, identifNr, vatNr);
                    mRepository.insertCompanyData(newCompany);

                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // The fragment may have been detached (the screen left or rotated) while
                        // the insert ran; then there is no activity to start from or finish.
                        FragmentActivity act = getActivity();
                        if (act == null) {
                            return;
                        }
                        // Carries the same five extras as the later button, taken from the
                        // arguments read in onCreate.
                        Intent intent = new Intent(act, AdminMainActivity.class);

                        intent.putExtra(Constant.KEY_LOGGED_IN_USER_NAME, loggedInUserName);
                        intent.putExtra(Constant.KEY_LOGGED_IN_DISPLAY_NAME, loggedInDisplayName);
                        intent.putExtra(Constant.KEY_LOGGED_IN_USER_TYPE, loggedInUserType);
                        intent.putExtra(Constant.KEY_LOGGED_IN_USER_ID, loggedInUserId);
                        intent.putExtra(Constant.KEY_LOGGED_IN_USER_EMAIL, loggedInUserEmail);

                        startActivity(intent);
                        // Finishing the host after starting AdminMainActivity removes it from the
                        // back stack, so back from the admin screen does not come here.
                        act.finish();
                    });
                } catch (Exception ex) {
                    AppExecutors.getInstance().mainThread().execute(() -> Toast.makeText(requireContext(), R.string.not_set_company_data, Toast.LENGTH_LONG).show());
                }
            });
        });

        // Saves no company data and goes to the admin screen with the same user extras. Only
        // finish is guarded by the null check.
        laterButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AdminMainActivity.class);

            intent.putExtra(Constant.KEY_LOGGED_IN_USER_NAME, loggedInUserName);
            intent.putExtra(Constant.KEY_LOGGED_IN_DISPLAY_NAME, loggedInDisplayName);
            intent.putExtra(Constant.KEY_LOGGED_IN_USER_TYPE, loggedInUserType);
            intent.putExtra(Constant.KEY_LOGGED_IN_USER_ID, loggedInUserId);
            intent.putExtra(Constant.KEY_LOGGED_IN_USER_EMAIL, loggedInUserEmail);

            startActivity(intent);
            FragmentActivity act = getActivity();
            if (act != null) {
                act.finish();
            }
        });

        return view;
    }
}
