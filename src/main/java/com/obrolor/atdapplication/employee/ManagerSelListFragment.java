/*
 * Lets the user pick a manager and returns the choice through the activity-scoped
 * SelManagerIdNameViewModel, then pops the back stack to the calling screen. There are three
 * exits: a row tap stores that manager, the no-manager text stores a record built with
 * Constant.FIRST_ADMIN_USER_ID, and the Back key stores null. Each exit pops only when the parent
 * back stack has an entry. The list comes from UserManagerListViewModel, observed once the view
 * exists.
 */
package com.obrolor.atdapplication.employee;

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
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.viewmodel.SelManagerIdNameViewModel;
import com.obrolor.atdapplication.viewmodel.UserManagerListViewModel;

/**
 * This fragment display a list of managers. A manager can be selected and it will return to the fragment
 * where it was called.
 */
public class ManagerSelListFragment extends BaseEditFragment implements View.OnKeyListener {

    private UserManagerListViewModel modelManagerList;
    /**
     * Shared with the calling screen through activity scope; every way of leaving this screen
     * writes it first.
     */
    private SelManagerIdNameViewModel modelSelManager;
    private ListManagerAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelManagerList = new ViewModelProvider(requireActivity(),
                new UserManagerListViewModel.ManagerViewModelFactory(
                        requireActivity().getApplication())).get(UserManagerListViewModel.class);

        modelSelManager = new ViewModelProvider(requireActivity()).get(SelManagerIdNameViewModel.class);
    }

    /**
     * Hides the save, add-new and holiday-loading actions when present, so this screen offers only
     * Up.
     */
    private void createMenu(Menu menu){
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_add_new);
        if (item != null){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_load_holidays_cz);
        if (item != null){
            item.setVisible(false);
        }
    }

    /**
     * Only the Up (home) action is handled, as a back press; other items return false so other
     * providers can take them.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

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

    /**
     * Sets the title on each resume, since the calling screen sets its own.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.setTitle(getString(R.string.managers));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.employee_manager_sel_list, container, false);

        hideKeyboard(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_users);

        recyclerView.setHasFixedSize(true);
        // Making the root focusable in touch mode and giving it focus lets its key listener
        // receive the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter = new ListManagerAdapter(mClickCallback));

        // This entry is not a list row; it builds a record here with the first admin id and a
        // localised label instead of reading one from the manager list.
        TextView textViewNoManager = view.findViewById(R.id.textViewNoManager);
        textViewNoManager.setOnClickListener(view1 -> {
            //virtual record to indicate that this employee doesn't have any manager
            ManagerIdAndName noManagerIdAndName = new ManagerIdAndName();
            noManagerIdAndName.id = Constant.FIRST_ADMIN_USER_ID;
            noManagerIdAndName.name = getString(R.string.no_manager);
            modelSelManager.select(noManagerIdAndName);
            FragmentManager manager = getParentFragmentManager();
            // Popping only with a non-empty back stack avoids popping when this screen was not
            // added to it; the selection is stored either way.
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
        });

        return view;
    }

    /**
     * Row-tap path: the adapter hands over the tapped manager, which is stored before returning.
     */
    private final ListManagerItemCallback mClickCallback = new ListManagerItemCallback() {
        @Override
        public void onClick(ManagerIdAndName managerIdAndName) {
            modelSelManager.select(managerIdAndName);
            FragmentManager manager = getParentFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider uses the view lifecycle owner, so it must be added after the view
        // exists, as here.
        setupMenu();

        if (modelManagerList != null) {
            // Bound to the view lifecycle, so updates stop when the view is destroyed.
            modelManagerList.getManagerList().observe(getViewLifecycleOwner(), managers -> {
                if (managers != null && mAdapter != null) {
                    mAdapter.setList(managers);
                }
            });
        }

    }

    /**
     * Acts only on key release, so one Back press pops once. It stores null so the caller finds no
     * manager selected, and consumes the event; the key-down event returns false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            modelSelManager.select(null);
            FragmentManager manager = getParentFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
            return true;
        }
        return false;
    }
}
