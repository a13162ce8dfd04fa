/*
 * Shows all projects with their teams and opens the detail screen for one of them or for a new
 * one. The list comes from the activity-scoped ProjectWithEmployeesViewModel and is pushed into
 * the adapter on each change. Before opening the details, a row click stores that project in the
 * shared ShareProjectWithEmployeesViewModel, while the add button stores null. Both clear the
 * employee picked for a team, so the detail screen starts from the chosen project without a
 * leftover member.
 */
package com.obrolor.atdapplication.project;

import android.os.Bundle;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.viewmodel.ProjectWithEmployeesViewModel;
import com.obrolor.atdapplication.viewmodel.SelEmployeeForProjectViewModel;
import com.obrolor.atdapplication.viewmodel.ShareProjectWithEmployeesViewModel;

import org.jetbrains.annotations.NotNull;

/**
 * The Master(List) Fragment for handling with Projects
 */
public class ProjectListFragment extends BaseEditFragment {

    private ListProjectAdapter mAdapter;
    private ProjectWithEmployeesViewModel model;
    private ShareProjectWithEmployeesViewModel modelShare;
    private SelEmployeeForProjectViewModel modelSelEmployee;

    public ProjectListFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get viewModel instance, it contains the ProjectWithEmployees list
        model = new ViewModelProvider(requireActivity(),
                new ProjectWithEmployeesViewModel.ProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ProjectWithEmployeesViewModel.class);
        // Get viewModelShare instance, this two model needed for transferring ProjectWithEmployees object between this two fragments
        modelShare = new ViewModelProvider(requireActivity(),
                new ShareProjectWithEmployeesViewModel.ShareProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ShareProjectWithEmployeesViewModel.class);
        // Needed to clear the "selected" employee object for the team
        modelSelEmployee = new ViewModelProvider(requireActivity()).get(SelEmployeeForProjectViewModel.class);
    }

    /**
     * Hides the activity's save, holiday-loading and add-new actions while the list is resumed.
     */
    private void createMenu(@NotNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_load_holidays_cz);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_add_new);
        if (item != null) item.setVisible(false);
    }

    private boolean menuItemSelected(@NotNull MenuItem item) {
        int mId = item.getItemId();

        // The toolbar home arrow acts like the system back; other items return false so other
        // handlers can take them.
        if (mId == android.R.id.home) {
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }

        return false;
    }

    private void setupMenu() {
        // Bound to the view lifecycle and the RESUMED state, so the provider is removed with the
        // view and applies only while this fragment is resumed.
        requireActivity().addMenuProvider(new MenuProvider() {

            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity != null) activity.setTitle(getString(R.string.projects));
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_list, container, false);
        hideKeyboard(view);

        RecyclerView recyclerViewProjects = view.findViewById(R.id.recycler_view_projects);
        Button button = view.findViewById(R.id.button_add_new_project);
        recyclerViewProjects.setHasFixedSize(true);
        // Clearing both selections first makes the details' first delivery null, which it treats
        // as a new project.
        button.setOnClickListener(t -> {
            modelShare.select(null); // Pass the null value
            modelSelEmployee.select(null); // Pass the null value
            goToDetails(); // Use this to start new project from scratch
        });

        recyclerViewProjects.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ListProjectAdapter(mClickCallback);
        recyclerViewProjects.setAdapter(mAdapter);
        return view;
    }

    // Navigates to the Detail Fragment with or without null ProjectWithEmployees object
    private void goToDetails() {
        FragmentManager fm = getParentFragmentManager();
        ProjectDetailsFragment mDetailsFragment = new ProjectDetailsFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replacing into the shared container with a back-stack entry lets the details return here
        // by popping.
        transaction.replace(R.id.fragment_container, mDetailsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        // Update the list when the data changes
        if (model != null) {
            // Observed with the view lifecycle owner, so a view rebuilt after returning from the
            // details gets a new observer and the latest list.
            model.getProjectWithEmployeesList()
                    .observe(getViewLifecycleOwner(), list -> {
                        // A null list leaves the adapter showing its previous rows.
                        if (list != null)
                            if (mAdapter != null) {
                                mAdapter.setList(list);
                                mAdapter.notifyDataSetChanged();
                            }
                    });
        }
    }

    // Listens for the Click on recyclerView element and navigates to the Details Fragment for current ProjectWithEmployees object
    private final ListProjectItemCallback mClickCallback = new ListProjectItemCallback() {
        @Override
        public void onClick(ProjectWithEmployees item) {
            // Stored before navigating, so the details' first delivery is this project and marks
            // it as existing.
            modelShare.select(item);
            modelSelEmployee.select(null); // Clears the selected employee
            goToDetails();
        }
    };
}
