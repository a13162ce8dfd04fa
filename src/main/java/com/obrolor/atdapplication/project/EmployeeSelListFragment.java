/*
 * Shows the employees visible to the logged-in user and lets one be picked for a project team.
 * onCreate obtains three activity-scoped view models, onCreateView builds the list and its
 * adapter, and onViewCreated starts observing the employee list and installs the menu. A tap
 * stores the employee in SelEmployeeForProjectViewModel and pops the back stack. The BACK key
 * stores null first, so the opener can tell a cancel from a choice.
 */
package com.obrolor.atdapplication.project;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.employee.ListEmployeeAdapter;
import com.obrolor.atdapplication.employee.ListEmployeeItemCallback;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.viewmodel.EmployeeListViewModel;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;
import com.obrolor.atdapplication.viewmodel.SelEmployeeForProjectViewModel;

/**
 * Picks an employee for the project team. The chosen employee is handed to
 * SelEmployeeForProjectViewModel and the fragment returns to the project details.
 */
public class EmployeeSelListFragment extends BaseEditFragment implements View.OnKeyListener {

    private EmployeeListViewModel model;
    private SelEmployeeForProjectViewModel modelSelEmployee;
    private ListEmployeeAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logged-in user must already be set in LoggedUserViewModel, since its id and type are
        // read without a null check.
        LoggedInUserView user = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class).getSelected();
        // The factory receives the user's id and type, but because the model is activity-scoped,
        // the provider returns an existing instance if one was already created, and the factory is
        // used only the first time.
        model = new ViewModelProvider(requireActivity(),
                new EmployeeListViewModel.EmployeeViewModelFactory(requireActivity().getApplication(), user.getUserId(), user.getUserType()))
                .get(EmployeeListViewModel.class);

        // Activity scope lets the fragment that opened this one read the selection after the pop.
        modelSelEmployee = new ViewModelProvider(requireActivity()).get(SelEmployeeForProjectViewModel.class);
    }

    /**
     * Each item is hidden only if the menu actually contains it.
     */
    private void createMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_add_new);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_load_holidays_cz);
        if (item != null) item.setVisible(false);
    }

    /**
     * Up goes through the activity's back press, which, unlike the key listener, does not change
     * the selection.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Tied to the view lifecycle at RESUMED, so the menu changes apply only while this screen is
     * resumed and are removed with its view.
     */
    private void setupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) activity.setTitle(getString(R.string.employees));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_list, container, false);
        hideKeyboard(view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_employees);
        Button buttonAddNew = view.findViewById(R.id.button_add_new_emp);
        // Only existing employees can join a team.
        buttonAddNew.setVisibility(View.GONE);

        // The root must be focusable and focused to receive key events; without this, onKey never
        // sees BACK.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, before onViewCreated starts observing, and the observer
        // still checks it for null.
        mAdapter = new ListEmployeeAdapter(mClickCallback);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        // Observing with the view lifecycle stops updates once the view is destroyed; a null list
        // is skipped.
        model.getEmployeeList().observe(getViewLifecycleOwner(), employeeList -> {
            if (employeeList != null && mAdapter != null) {
                mAdapter.setList(employeeList);
            }
        });
    }

    private final ListEmployeeItemCallback mClickCallback = new ListEmployeeItemCallback() {
        @Override
        public void onClick(EmployeeWithManagerName employeeWithManagerName) {
            modelSelEmployee.select(employeeWithManagerName);
            gotoPreviousFragment();
        }
    };

    /**
     * BACK clears the selection, so an employee picked earlier is not added to the team again.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP makes one press, down then up, trigger once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            modelSelEmployee.select(null);
            gotoPreviousFragment();
            return true;
        }
        return false;
    }

    /**
     * With an empty back stack nothing is popped and this screen stays, even though the selection
     * was already stored.
     */
    private void gotoPreviousFragment() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }
}
