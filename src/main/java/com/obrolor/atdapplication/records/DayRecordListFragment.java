/*
 * Lists an employee's attendance records for one day and opens an edit screen for a tapped record
 * or a new one. onCreate turns the first date in the arguments into the day's first and last
 * millisecond. onViewCreated passes that range and the employee id to a view model, and the
 * adapter displays the list it produces. A tapped record, or null for a new one, goes into an
 * activity-scoped shared view model before the edit fragment replaces this one; that fragment
 * receives the employee id and the day as a formatted date.
 */
package com.obrolor.atdapplication.records;

import android.content.Context;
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
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.viewmodel.RecordListEmployeeDayViewModel;
import com.obrolor.atdapplication.viewmodel.ShareRecordViewModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DayRecordListFragment extends BaseEditFragment {
    private ShareRecordViewModel modelShare;
    /**
     * Start and end of the chosen day in epoch milliseconds. Both stay 0 if the date is missing or
     * fails to parse.
     */
    private long dayBeginInMilli;
    private long dayEndInMilli;

    /**
     * Stays -1 only when there are no arguments at all; a bundle without the key makes getLong
     * return 0.
     */
    private long employeeId = -1;

    private DayRecordRecyclerViewAdapter mAdapter;

    /**
     * Puts the tapped record into the shared model before navigating, so the edit screen can read
     * it.
     */
    private final RecordItemCallback mClickCallback = new RecordItemCallback() {
        @Override
        public void onClick(AttendanceRecord attendanceRecord) {
            modelShare.select(attendanceRecord);
            goToRecordEdit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity scope lets the edit fragment read the same selected record.
        modelShare = new ViewModelProvider(requireActivity(), new ShareRecordViewModel.ShareRecordViewModelFactory(requireActivity().getApplication()))
                .get(ShareRecordViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            employeeId = bundle.getLong("selectedEmployeeId");
            // Exactly two date strings are required, but only the first is used. It must be in the
            // default locale's medium date format, the same one goToRecordEdit writes.
            String[] datePeroid = bundle.getStringArray("datePeroid");
            if (datePeroid != null && datePeroid.length == 2) {
                try {
                    Date beginDay = DateFormat.getDateInstance().parse(datePeroid[0]);
                    if (beginDay != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(beginDay);

                        // start of day
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Midnight at the start of the parsed day, in the device time zone.
                        dayBeginInMilli = calendar.getTimeInMillis();

                        // end of day
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        // The last millisecond of the same day, so a range query covers the whole
                        // day.
                        dayEndInMilli = calendar.getTimeInMillis();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createMenu(@NonNull Menu menu) {
        MenuItem itemSave = menu.findItem(R.id.action_save);
        if (itemSave != null) {
            itemSave.setVisible(false);
        }

        MenuItem itemAdd = menu.findItem(R.id.action_add_new);
        if (itemAdd != null) {
            itemAdd.setVisible(false);
        }

        MenuItem itemLoadData = menu.findItem(R.id.action_load_holidays_cz);
        if (itemLoadData != null) {
            itemLoadData.setVisible(false);
        }
    }

    private boolean menuItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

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
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                return menuItemSelected(item);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.day_records));
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.record_day_fragment_list,
                container, false);
        hideKeyboard(rootView);

        RecyclerView recyclerView = rootView.findViewById(R.id.list);

        Button buttonAddNew = rootView.findViewById(R.id.button_add_new_record);

        // Tells the RecyclerView that changes to its content do not change its own size, so it can
        // skip relayout.
        recyclerView.setHasFixedSize(true);

        buttonAddNew.setOnClickListener(view -> {
            // Clears any earlier selection before opening the edit screen for a new record.
            modelShare.select(null);
            goToRecordEdit();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final Context context = rootView.getContext();
        mAdapter = new DayRecordRecyclerViewAdapter(mClickCallback, context);
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the computed day range and employee across recreation.
        outState.putLong("dayBeginInMilli", dayBeginInMilli);
        outState.putLong("dayEndInMilli", dayEndInMilli);
        outState.putLong("employeeId", employeeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the view model there is already built from the values
        // onCreate read from the arguments. The restored values serve later calls such as
        // goToRecordEdit.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            dayBeginInMilli = savedInstanceState.getLong("dayBeginInMilli");
            dayEndInMilli = savedInstanceState.getLong("dayEndInMilli");
            employeeId = savedInstanceState.getLong("employeeId");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        Calendar calendar = Calendar.getInstance();
        // Converted back to Dates for the view model factory.
        calendar.setTimeInMillis(dayBeginInMilli);
        Date beginDay = calendar.getTime();

        calendar.setTimeInMillis(dayEndInMilli);
        Date endDay = calendar.getTime();

        // Without an employee no list is loaded, and the adapter stays empty.
        if (employeeId != -1) {
            RecordListEmployeeDayViewModel.RecordListEmployeeDayViewModelFactory factory =
                    new RecordListEmployeeDayViewModel.RecordListEmployeeDayViewModelFactory(requireActivity().getApplication(),
                            beginDay, endDay, employeeId);

            // Scoped to this fragment, so the factory's day range and employee apply when the
            // model is first created for it.
            final RecordListEmployeeDayViewModel viewModel = new ViewModelProvider(this, factory).get(RecordListEmployeeDayViewModel.class);

            viewModel.getAttendanceRecordList().observe(getViewLifecycleOwner(), attendanceRecords -> {
                // Each new list from the view model replaces the adapter's contents.
                if (mAdapter != null) {
                    mAdapter.setList(attendanceRecords);
                }
            });
        }

    }

    private void goToRecordEdit() {
        FragmentManager fragmentManager = getParentFragmentManager();
        DayRecordEditFragment recordEditFragment = new DayRecordEditFragment();
        // Uses the same default date format as the parse in onCreate, so the edit screen gets the
        // day as text in that form.
        DateFormat df = DateFormat.getDateInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayBeginInMilli);
        String datePeriod = df.format(calendar.getTime());

        Bundle args = new Bundle();
        args.putLong("selectedEmployeeId", employeeId);
        args.putString("dateSel", datePeriod);
        recordEditFragment.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The back stack entry lets Back return to this list.
        ft.replace(R.id.fragment_container, recordEditFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
