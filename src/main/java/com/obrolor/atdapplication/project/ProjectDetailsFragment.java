/*
 * Edits one project's name and team, and saves or deletes it through the activity-scoped
 * ShareProjectWithEmployeesViewModel. The project arrives as that model's selection, and its first
 * delivery decides whether the project is new. The team is copied into a local working list, which
 * grows through the employee picker (the selection comes back via SelEmployeeForProjectViewModel)
 * and shrinks on row clicks. A text watcher checks that the name is unique on the disk executor
 * and reports back on the main thread. The Save button, the back key and the toolbar save and home
 * items first compare the form with the selection; the flags and the team list are kept in the
 * instance state.
 */
package com.obrolor.atdapplication.project;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.SelEmployeeForProjectViewModel;
import com.obrolor.atdapplication.viewmodel.ShareProjectWithEmployeesViewModel;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The Detail Fragment
 */
public class ProjectDetailsFragment extends BaseEditFragment implements View.OnKeyListener {

    /**
     * Shared by every instance because it is static. It is set from each non-null delivery of the
     * selection, or to an empty holder for a new project, and readData and saveProjectData write
     * the name and team into it before it goes to the view model.
     */
    private static ProjectWithEmployees mProject;

    private Space space;
    private Button buttonDelete;
    private ListTeamAdapter mAdapter;
    private EditText editTextName;

    /**
     * Restored from the instance state, so a recreated view does not redo the new-or-existing
     * decision.
     */
    private boolean isFirstTimeLoadView; // Check if fragment view load first time
    /**
     * True when the first delivery was null; it is passed on save and picks which uniqueness query
     * the text watcher runs.
     */
    private boolean isNewProject;
    /**
     * Set on any add or remove. It makes isAnyChangesNotSaved report a change even when team sizes
     * match, and it stops later deliveries from refilling the team.
     */
    private boolean isMembersChanged;
    /**
     * Written from the disk executor by the text watcher; readData refuses to save while it is
     * false.
     */
    private boolean isNameUnique;
    private ShareProjectWithEmployeesViewModel model;
    /**
     * Working copy of the team. It is filled from the project on the first load, or after
     * recreation while the team is unchanged, and this instance survives while the employee picker
     * replaces its view, so additions and removals are kept until save or leave. It is saved with
     * the instance state, so a recreated fragment keeps them too.
     */
    private final List<Employee> employeesInProject = new ArrayList<>();
    /**
     * Carries the employee chosen in the picker back to this fragment; it is cleared once taken.
     */
    private SelEmployeeForProjectViewModel modelSelEmployee;

    public ProjectDetailsFragment() {
        // Only set here, so a freshly created instance treats its first selection delivery as the
        // initial load.
        isFirstTimeLoadView = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts false on each creation; onViewStateRestored puts back the saved value after
        // recreation.
        isMembersChanged = false;

        // Both models are scoped to the activity, so the list screen, the picker and this fragment
        // share the same instances and selections.
        model = new ViewModelProvider(requireActivity(),
                new ShareProjectWithEmployeesViewModel.ShareProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ShareProjectWithEmployeesViewModel.class);
        modelSelEmployee = new ViewModelProvider(requireActivity()).get(SelEmployeeForProjectViewModel.class);
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_details, container, false);

        editTextName = view.findViewById(R.id.editTextName);
        editTextName.addTextChangedListener(afterTextChangedListener);

        Button buttonAddMember = view.findViewById(R.id.buttonAddMember);
        buttonDelete = view.findViewById(R.id.buttonDelete);
        Button buttonSave = view.findViewById(R.id.button_save_changes);
        space = view.findViewById(R.id.space);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewTeamMember);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ListTeamAdapter(mClickCallback);
        recyclerView.setAdapter(mAdapter);

        // Focus on the root view lets onKey receive the back key; the name field gets the same
        // listener because it holds focus while typing.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
        editTextName.setOnKeyListener(this);

        buttonAddMember.setOnClickListener(this::onClickAddListener);
        buttonDelete.setOnClickListener(this::onClickDeleteItem);
        buttonSave.setOnClickListener(this::onClickSaveItem);

        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // The first delivery decides whether this is a new or an existing project. Later
        // deliveries refresh mProject and refill an empty team list only while the user has not
        // changed the team (after recreation), so an emptied team list stays the user's edit.
        model.getSelected().observe(getViewLifecycleOwner(), item -> {
            if (isFirstTimeLoadView) {
                isFirstTimeLoadView = false;

                if (item != null) {
                    isNewProject = false;
                    mProject = item;
                    editTextName.setText(item.project.getName());

                    // After recreation the list is already filled from the instance state, so the
                    // size check prevents adding the members a second time.
                    if (employeesInProject.size() == 0) employeesInProject.addAll(item.employeeList);

                    if (mAdapter != null) {
                        mAdapter.setList(employeesInProject);
                    }
                }
                else {
                    // A null selection comes from the list's add button: delete is hidden and an
                    // empty holder is made for readData to fill.
                    isNewProject = true;
                    buttonDelete.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);
                    mProject = new ProjectWithEmployees();
                }
                // No name has been checked yet, so an unchanged name may be saved.
                isNameUnique = true;
            }
            else {
                if (item != null) {
                    mProject = item;

                    if (!isMembersChanged && employeesInProject.size() == 0) employeesInProject.addAll(item.employeeList);

                    if (mAdapter != null) {
                        mAdapter.setList(employeesInProject);
                    }
                }
            }
        });

        // The picked employee is taken once and the selection is cleared, so a recreated view
        // does not add it again. The id check keeps a member from being added twice.
        modelSelEmployee.getSelected().observe(getViewLifecycleOwner(), selected -> {
            if (selected != null) {
                // Example: the team holds ids 3 and 7. Picking 7 leaves the list and
                // isMembersChanged as they were; picking 9 appends it and marks the team as
                // changed.
                boolean isEqual = false;
                for (Employee employee : employeesInProject) {
                    if (selected.employee.getEmployeeId() == employee.getEmployeeId()) {
                        isEqual = true;
                        break;
                    }
                }
                if (!isEqual) {
                    isMembersChanged = true;
                    employeesInProject.add(selected.employee);
                }
                // When the cleared value is delivered, the null branch is skipped and only the
                // adapter is refreshed.
                modelSelEmployee.select(null);
            }
            if (mAdapter != null) {
                mAdapter.setList(employeesInProject);
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // These keys must match the ones read back in onViewStateRestored.
        savedInstanceState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        savedInstanceState.putBoolean("isMembersChanged", isMembersChanged);
        savedInstanceState.putBoolean("isNewProject", isNewProject);
        savedInstanceState.putBoolean("isNameUnique", isNameUnique);
        // The list is copied into an ArrayList because putSerializable needs a Serializable value.
        savedInstanceState.putSerializable("employeesInProject", new ArrayList<>(employeesInProject));

        // Should be always the last code row
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onViewCreated has registered the observers but before LiveData
            // delivers to them, which waits for the started state. A restored false here therefore
            // sends the first delivery to the refresh branch.
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
            isMembersChanged = savedInstanceState.getBoolean("isMembersChanged");
            isNewProject = savedInstanceState.getBoolean("isNewProject");
            isNameUnique = savedInstanceState.getBoolean("isNameUnique");
            // Appends to the working list; once it is not empty, neither delivery branch refills
            // it.
            employeesInProject.addAll((ArrayList<Employee>) savedInstanceState.getSerializable("employeesInProject"));
        }
    }

    /**
     * Hides three activity menu actions while this screen is resumed.
     */
    private void createMenu(@NotNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_load_holidays_cz);
        if (item != null) item.setVisible(false);

        item = menu.findItem(R.id.action_add_new);
        if (item != null) item.setVisible(false);
    }

    /**
     * Handles the save action and the toolbar home arrow the same way as the Save button and the
     * back key.
     */
    private boolean menuItemSelected(@NotNull MenuItem item) {
        int mId = item.getItemId();
        if (mId == R.id.action_save) {
            if (isAnyChangesNotSaved()) {
                try {
                    if (readData()) saveProjectData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        else if (mId == android.R.id.home) {
            if (isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                goBackToProjectListFragment();
            }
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
        if (activity != null) activity.setTitle(getString(R.string.project));
    }

    /**
     * Copies the typed name into mProject. It returns false and marks the field when the last
     * uniqueness check failed; a new project has no Project yet, so one is built from the name.
     */
    private boolean readData() {
        String mName = editTextName.getText().toString();

        if (!isNameUnique) {
            editTextName.setError(getString(R.string.project_exist));
            return false;
        }

        if (mProject.project == null) {
            mProject.project = new Project(mName);
        }
        else {
            mProject.project.setName(mName);
        }

        return true;
    }

    TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }

        @Override
        public void afterTextChanged(Editable s) {
            String mName = s.toString();

            // An empty name is not queried, so isNameUnique keeps the result for the previous
            // non-empty text.
            if (mName.length() > 0) {
                // The query runs on the disk executor and the error is set on the main thread;
                // isAdded keeps a detached fragment from reading its resources.
                AppExecutors.getInstance().diskIO().execute(() -> {
                    // For an existing project, its own id is passed along with the name.
                    if (!isNewProject && mProject != null && mProject.project != null) {
                        isNameUnique = model.isNameUnique(mName, mProject.project.getProjectId());

                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (!isNameUnique && isAdded()) editTextName.setError(getString(R.string.project_exist));
                        });
                    }
                    else if (isNewProject) {
                        isNameUnique = model.isNameUnique(mName, -99999L);

                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (!isNameUnique && isAdded()) editTextName.setError(getString(R.string.project_exist));
                        });
                    }
                });
            }
        }
    };

    /**
     * Check if all any entered data on activity not saves yet
     */
    private boolean isAnyChangesNotSaved() {
        // Compares the form with the current selection. With no selection, any typed name counts
        // as a change; otherwise a rename, a team size difference or any add or remove does.
        String mNewName = editTextName.getText().toString();
        ProjectWithEmployees item = model.getSelected().getValue();

        boolean isItemChanged;
        if (item == null) {
            isItemChanged = mNewName.length() > 0;
        }
        else {
            isItemChanged = !item.project.getName().equals(mNewName)
                    || (item.employeeList.size() != mProject.employeeList.size())
                    || isMembersChanged;
        }

        return isItemChanged;
    }

    @Override
    public boolean onKey(@NotNull View v, int keyCode, @NotNull KeyEvent event) {
        // Acts only on the key release, and consumes it; the press itself returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                goBackToProjectListFragment();
            }
            return true;
        }
        return false;
    }

    /**
     * listener for click on Save button in Fragment 'Project'
     */
    private void onClickSaveItem(View view) {
        // Nothing is saved and nothing navigates when the form matches the selection.
        if (isAnyChangesNotSaved()) {
            try {
                if (readData()) saveProjectData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * listener for click on 'Add Member' button in Fragment 'Project'
     */
    private void onClickAddListener(@NotNull View v) {
        // The picker replaces this fragment on the back stack; this instance and its working list
        // stay alive, and the choice comes back through modelSelEmployee.
        FragmentManager fm = getParentFragmentManager();

        EmployeeSelListFragment selectFragment = new EmployeeSelListFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, selectFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * listener for click on 'Delete' button in Fragment 'Project'
     */
    private void onClickDeleteItem(View view) {
        if (model.getSelected() != null) {
            popupAlertDialogDelete();
        }
    }

    /**
     * Saves data from class Project to DB
     */
    private void saveProjectData() {
        // The holder's team is replaced by the working list right before the save call.
        if (mProject.employeeList != null) mProject.employeeList.clear();
        else mProject.employeeList = new ArrayList<>();

        mProject.employeeList.addAll(employeesInProject);

        // Passes the new-project flag together with the filled holder.
        model.insertOrUpdateProjectWithEmployees(isNewProject, mProject);
        gotoPreviousFragment();
    }

    /**
     * Delete Project from DB
     */
    private void deleteProjectData() {
        model.deleteProjectWithEmployees(mProject);
        gotoPreviousFragment();
    }

    private void gotoPreviousFragment() {
        // Emptied before leaving so the list does not carry into a later load.
        employeesInProject.clear();

        FragmentManager fm = getParentFragmentManager();
        // Pops only when there is an entry, so with an empty back stack the fragment stays.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void popupAlertDialogSaveChanges() {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must choose one of the three buttons.
        alertDialog.setTitle(getString(R.string.save_changes)).setCancelable(false);

        alertDialog.setPositiveButton(R.string.save, (dialog, which) -> {
            dialog.dismiss();

            // If the name is not unique, the dialog closes but the fragment stays with the error
            // shown.
            if (readData()) saveProjectData();
        });

        alertDialog.setNegativeButton(R.string.give_up, (dialog, which) -> {
            dialog.dismiss();
            // Leaves without saving and empties the working list.
            gotoPreviousFragment();
        });

        alertDialog.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }

    public void popupAlertDialogDelete() {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(getString(R.string.title_delete_project)).setCancelable(false);

        alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> {
            dialog.dismiss();
            if (readData()) deleteProjectData();
        });

        alertDialog.setNegativeButton(R.string.give_up, (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }

    /**
     * Unlike gotoPreviousFragment, this leaves the working list as it is.
     */
    protected void goBackToProjectListFragment() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * A row click removes that member from the working list by Employee equality;
     * notifyDataSetChanged then redraws the adapter's list.
     */
    private final ListTeamItemCallback mClickCallback = new ListTeamItemCallback() {
        @Override
        public void onClick(Employee item) {
            employeesInProject.remove(item);
            mAdapter.notifyDataSetChanged();
            isMembersChanged = true;
        }
    };
}
