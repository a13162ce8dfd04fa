/*
 * Shows the projects with their employees and lets the user pick one project, or all of them, as a
 * selection held in a ViewModel scoped to the activity. onCreate gets both ViewModels,
 * onCreateView builds the list and its click handlers, and onViewCreated installs the menu and
 * passes each new project list to the adapter. A pick is written to the shared ViewModel first and
 * only then is the back stack popped, so the selection is already stored when this fragment
 * leaves.
 */
package com.obrolor.atdapplication.records;

import android.os.Bundle;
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
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.project.ListProjectAdapter;
import com.obrolor.atdapplication.project.ListProjectItemCallback;
import com.obrolor.atdapplication.viewmodel.ProjectWithEmployeesViewModel;
import com.obrolor.atdapplication.viewmodel.ShareProjectWithEmployeesViewModel;

public class ProjectListFragment extends BaseEditFragment {

    private ProjectWithEmployeesViewModel model;
    private ShareProjectWithEmployeesViewModel modelShare;

    private ListProjectAdapter mAdapter;

    /**
     * Choosing a row stores that project as the shared selection, then returns to the fragment
     * below on the back stack.
     */
    private final ListProjectItemCallback mClickCallback = new ListProjectItemCallback() {
        @Override
        public void onClick(final ProjectWithEmployees project) {
            modelShare.select(project);
            gotoPreviousFragment();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ViewModels are keyed to the activity rather than this fragment, so other fragments
        // of the same activity that ask for these classes get the same instances, and the
        // selection outlives this fragment.
        model = new ViewModelProvider(requireActivity(), new ProjectWithEmployeesViewModel.ProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ProjectWithEmployeesViewModel.class);
        modelShare = new ViewModelProvider(requireActivity(), new ShareProjectWithEmployeesViewModel.ShareProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ShareProjectWithEmployeesViewModel.class);
    }

    /**
     * Hides the save, add-new and holiday-loading items, each only if the current menu contains
     * it.
     */
    private void createMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.action_save);
        if (mi != null) {
            mi.setVisible(false);
        }
        mi = menu.findItem(R.id.action_add_new);
        if (mi != null) {
            mi.setVisible(false);
        }
        mi = menu.findItem(R.id.action_load_holidays_cz);
        if (mi != null) {
            mi.setVisible(false);
        }
    }

    /**
     * Handles only the Up arrow by forwarding to the activity's back handling; returning false for
     * any other item leaves it to other menu providers or the activity.
     */
    private boolean menuItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

    private void setupMenu() {
        // Bound to the view lifecycle at RESUMED, the provider is added when the fragment resumes
        // and removed when it drops below that state or its view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
                              @Override
                              public void onCreateMenu(final Menu menu, final MenuInflater menuInflater) {
                                  createMenu(menu);
                              }

                              @Override
                              public boolean onMenuItemSelected(final MenuItem item) {
                                  return menuItemSelected(item);
                              }
                          },
                getViewLifecycleOwner(),
                Lifecycle.State.RESUMED);
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.projects));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_list_reports, container, false);
        hideKeyboard(view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_projects);
        // The list's own size does not depend on its contents, which lets RecyclerView skip a
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ListProjectAdapter(mClickCallback);
        recyclerView.setAdapter(mAdapter);
        final TextView textViewAllProjects = view.findViewById(R.id.textViewAllProjects);
        // Selecting null stands for all projects: the shared selection is cleared and the fragment
        // returns as it does for a normal pick.
        textViewAllProjects.setOnClickListener(v -> {
            modelShare.select(null);
            gotoPreviousFragment();
        });

        return view;
    }

    /**
     * Pops only when the parent manager has a back stack entry; with an empty stack the fragment
     * stays shown even though the selection was already stored.
     */
    private void gotoPreviousFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
        if (model != null) {
            // Observed with the view lifecycle owner, so the observer is dropped when the view is
            // destroyed and added again on the next onViewCreated; a null list leaves the adapter
            // unchanged.
            model.getProjectWithEmployeesList().observe(getViewLifecycleOwner(), list -> {
                if (list != null && mAdapter != null) {
                    mAdapter.setList(list);
                }
            });
        }
    }
}
