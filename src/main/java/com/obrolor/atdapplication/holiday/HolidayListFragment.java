/*
 * Lists every holiday from HolidayListViewModel in "MM-dd" order and opens HolidayDetailsFragment
 * to edit or add one. Before navigating, it writes the tapped Holiday, or null for a new one, into
 * the activity-scoped ShareHolidayViewModel, which the details screen reads. A popup offers two
 * bundled JSON templates. Loading a template replaces the whole list through
 * updateWholeHolidayList, and asks for confirmation first when the list already has entries.
 */
package com.obrolor.atdapplication.holiday;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.util.SortHoliday;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;
import com.obrolor.atdapplication.viewmodel.ShareHolidayViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidayListFragment extends BaseEditFragment {

    private HolidayAdapter mAdapter;
    private ShareHolidayViewModel modelShare;
    private HolidayListViewModel model;

    /**
     * The selection is written before navigating so that the details fragment finds it when it
     * starts observing.
     */
    private final HolidayClickCallback mClickCallback = new HolidayClickCallback() {
        @Override
        public void onClick(Holiday holiday) {
            modelShare.select(holiday);
            goToDetails();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both view models are scoped to the activity, so they survive this fragment being
        // replaced by the details screen and restored again.
        model = new ViewModelProvider(requireActivity(),
                new HolidayListViewModel.HolidayListViewModelFactory(requireActivity().getApplication()))
                .get(HolidayListViewModel.class);

        modelShare = new ViewModelProvider(requireActivity(),
                new ShareHolidayViewModel.ShareHolidayViewModelFactory(requireActivity().getApplication()))
                .get(ShareHolidayViewModel.class);
    }

    private void createMenu(@NonNull Menu menu) {
        final MenuItem menuItemSave = menu.findItem(R.id.action_save);
        if (menuItemSave != null) {
            menuItemSave.setVisible(false);
        }
        final MenuItem menuItemAddNew = menu.findItem(R.id.action_add_new);
        if (menuItemAddNew != null) {
            menuItemAddNew.setVisible(false);
        }
        final MenuItem actionLoadHolidaysCz = menu.findItem(R.id.action_load_holidays_cz);
        if(actionLoadHolidaysCz != null) {
            actionLoadHolidaysCz.setVisible(false); }
    }

    /**
     * Home is passed to the activity's back handling; returning true marks the item as handled.
     */
    private boolean menuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if(getActivity() != null)
                getActivity().onBackPressed();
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

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.holidays));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.holiday_list, container, false);
        hideKeyboard(view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_holidays);
        Button buttonAddNewHoliday = view.findViewById(R.id.button_add_new_holiday);
        Button buttonLoadHoliday = view.findViewById(R.id.button_load_more);

        recyclerView.setHasFixedSize(true);

        buttonAddNewHoliday.setOnClickListener( v-> {
            // Clearing the selection puts the details screen into new mode.
            modelShare.select(null);
            goToDetails();
        });
        buttonLoadHoliday.setOnClickListener( v-> popupWindowAvailableTemplates());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new HolidayAdapter(mClickCallback);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    private void popupWindowAvailableTemplates() {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_holiday_template_list, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        PopupWindow popupWindow = new PopupWindow(popupView, width, height);

        TextView textViewCz = popupView.findViewById(R.id.textViewCz);
        TextView textViewSk = popupView.findViewById(R.id.textViewSk);
        Button buttonClose = popupView.findViewById(R.id.buttonClose);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        // Focusable, so the popup receives key events while it is shown.
        popupWindow.setFocusable(true);

        popupView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        textViewCz.setOnClickListener( v ->  {
            popupWindow.dismiss();
            // An empty or not-yet-loaded list is replaced at once; otherwise the user must
            // confirm, because the template replaces the existing entries.
            if(model.getHolidayList().getValue() == null || model.getHolidayList().getValue().size() <= 0) {
                updateHolidayList("holiday_cz.json");
            } else {
                popupAlertDialogLoadTemplate("holiday_cz.json");
            }
        });
        textViewSk.setOnClickListener( v -> {
            popupWindow.dismiss();
            if(model.getHolidayList().getValue() == null || model.getHolidayList().getValue().size() <= 0) {
                updateHolidayList("holiday_sk.json");
            } else {
                popupAlertDialogLoadTemplate("holiday_sk.json");
            }
        });

        buttonClose.setOnClickListener( v ->  popupWindow.dismiss());
    }

    /**
     * Expects a JSON object whose "holidays" array holds objects with the string fields name, from
     * and to. The model is updated only after every entry has parsed, so a missing key or bad
     * entry logs the text and leaves the stored list unchanged; a null from loadJSONFromAsset
     * returns silently.
     */
    private void updateHolidayList(String fileName) {
        String json = loadJSONFromAsset(fileName);
        String key = "holidays";
        if(json == null)
            return;
        try {
            JSONObject jobject = new JSONObject(json);
            JSONArray jarray = jobject.getJSONArray(key);
            List<Holiday> localHolidayList = new ArrayList<>();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                Holiday tempHoliday = new Holiday(object.getString("name"),
                        object.getString("from"),
                        object.getString("to"));
                localHolidayList.add(tempHoliday);
            }
            model.updateWholeHolidayList(localHolidayList);
        } catch (Throwable tx) {
            Log.e("My App", "Could not parse malformed JSON: \"" + json + "\"");
        }
    }

    /**
     * Reads an asset file into a UTF-8 string, sizing the buffer from available(); returns null
     * when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String fileName) {
        String json;
        try {
            InputStream is = requireActivity().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Added to the back stack so that the details screen can pop back to this list.
     */
    private void goToDetails() {
        FragmentManager fragmentManager = getParentFragmentManager();

        HolidayDetailsFragment fragment = new HolidayDetailsFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Not cancelable; only Yes loads the template.
     */
    private void popupAlertDialogLoadTemplate(final String fileName) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.load_holiday_template)
                .setMessage(R.string.current_holiday_deleted)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    updateHolidayList(fileName);
                })
                .setNegativeButton(R.string.no,
                        (dialog, id) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        if(model != null) {
            model.getHolidayList().observe(getViewLifecycleOwner(), holidays -> {
                if (holidays != null && mAdapter != null) {
                    // Sorts the delivered list in place, so the list object held by the LiveData
                    // is reordered before the adapter diffs against it.
                    Collections.sort(holidays, new SortHoliday("MM-dd"));
                    mAdapter.setList(holidays);
                }
            });
        }
    }
}
