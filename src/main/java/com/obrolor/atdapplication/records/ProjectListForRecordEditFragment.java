/*
 * Lets the user pick one of an employee's projects, or all projects, and returns the choice to the
 * previous screen through the activity-scoped SelProjectForEditRecordModel. Project names for the
 * employee id from the arguments are loaded on the disk executor and handed to the adapter on the
 * main thread. Picking a project selects its name. The All projects entry, the toolbar Home item
 * and the hardware Back key each select null before leaving.
 */
package com.obrolor.atdapplication.records;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.SelProjectForEditRecordModel;

import java.util.List;

public class ProjectListForRecordEditFragment extends BaseEditFragment implements View.OnKeyListener {
    /**
     * Static, so all instances share it, and it keeps the last employee id until a new argument
     * bundle overwrites it.
     */
    private static long employeeId = -1;
    /**
     * The name is published before popping so the selection is already in the model when the
     * previous screen resumes.
     */
    private final ListProjectItemForRecordCallback mClickCallback = new ListProjectItemForRecordCallback() {
        @Override
        public void onClick(String projectName) {
            modelSel.select(projectName);
            goBackToPreviousFragment();
        }
    };
    private ListProjectForRecordAdapter mAdapter;
    private SelProjectForEditRecordModel modelSel;

    private ProjectWithEmployeesRepository projectWithEmployeesRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity, so other fragments of the same activity read the same
        // selection.
        modelSel = new ViewModelProvider(requireActivity()).get(SelProjectForEditRecordModel.class);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            employeeId = bundle.getLong("selectedEmployeeId");
        }
        // The application object must be a BasicApp, otherwise this cast throws.
        projectWithEmployeesRepository = ((BasicApp) requireActivity().getApplication()).getProjectWithEmployeesRepository();
    }

    /**
     * Setup menu
     *
     * @param menu - current menu
     */
    @SuppressWarnings("RedundantIfStatement")
    private void createMenu(Menu menu) {
        // Hides save, holiday-loading and add, which this list does not handle.
        MenuItem menuSave = menu.findItem(R.id.action_save);
        if (menuSave != null) menuSave.setVisible(false);
        MenuItem menuHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (menuHolidays != null) menuHolidays.setVisible(false);
        MenuItem menuAddNew = menu.findItem(R.id.action_add_new);
        if (menuAddNew != null) menuAddNew.setVisible(false);
    }

    private boolean menuItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Null stands for no single project, the same result the All projects entry gives.
                modelSel.select(null);
                activity.onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Init class to handle menu
     */
    private void setupMenu() {
        // Bound to the view lifecycle, so the provider is removed with the view and shown only
        // while RESUMED.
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
        if (activity != null) {
            activity.setTitle(getString(R.string.projects));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.project_list_reports, container, false);
        hideKeyboard(view);
        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_projects);
        //noinspection ConstantConditions
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The root view must be focusable and focused to receive key events, which is how onKey
        // sees the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
        recyclerView.setAdapter(mAdapter = new ListProjectForRecordAdapter(mClickCallback));
        TextView textViewAll = view.findViewById(R.id.textViewAllProjects);
        textViewAll.setText(getString(R.string.all_projects));
        // Choosing All projects publishes null and returns.
        textViewAll.setOnClickListener(view1 -> {
            modelSel.select(null);
            goBackToPreviousFragment();
        });
        return view;
    }

    protected void goBackToPreviousFragment() {
        FragmentManager fmgr = getParentFragmentManager();
        // Pops only when an entry exists; with an empty back stack this screen stays.
        if (fmgr.getBackStackEntryCount() > 0) fmgr.popBackStack();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
        // The repository query runs off the main thread, and only the adapter update is posted
        // back to it.
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<String> listProjects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employeeId);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (mAdapter != null) mAdapter.setList(listProjects);
            });
        });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Back is handled and consumed; the press and every other key return
        // false and are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            modelSel.select(null);
            FragmentManager fmgr = getParentFragmentManager();
            if (fmgr.getBackStackEntryCount() > 0) {
                fmgr.popBackStack();
            }
            return true;
        } else return false;
    }
}
