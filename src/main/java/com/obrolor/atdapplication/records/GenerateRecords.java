/*
 * Builds monthly attendance reports as .xls files under the app's external files directory, in a
 * "reports/yyyyMM" folder, either for one chosen employee or as a batch for every employee the
 * signed-in user can see. Activity-scoped view models supply the chosen employee, project and
 * holiday list, and observers copy them into fields. The date range fields are set to the current
 * month in onCreate, changed by the month picker, and restored from saved state. Each generate
 * click queries day records on the disk executor, writes files with ExcelGenerator, then offers
 * dialogs to open or share the results. An interstitial ad is loaded on resume and shown after
 * each generate click.
 */
package com.obrolor.atdapplication.records;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.records.excel.ExcelGenerator;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;
import com.obrolor.atdapplication.viewmodel.ShareProjectWithEmployeesViewModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose fields are written on the main thread by observers and pickers and read on the
 * disk executor during generation, so a report uses whatever values those fields hold when its
 * background task reads them.
 */
public class GenerateRecords extends Fragment {

    /**
     * Bound in onCreateView; the text of selectEmployee is also reused as the employee name in
     * file names and in the share subject.
     */
    private TextView selectTemplate, selectEmployee, selectProject, selectMonth;
    /**
     * -1 means no employee is chosen, and the single-employee report refuses to run; managerId is
     * the signed-in user's id and limits the batch to that manager's employees for non-admin
     * users.
     */
    private long selectedEmployeeId = -1, managerId;
    /**
     * An empty string stands for all projects and is passed as-is to the record query and to every
     * ExcelGenerator.
     */
    private String selectedProjectName = "";
    private ShareEmployeeViewModel modelShareEmployee;
    private ShareProjectWithEmployeesViewModel modelShareProject;
    private HolidayListViewModel modelHoliday;
    /**
     * Static, so the value is shared by every instance; it is read from preferences in onCreate
     * and replaced by the template popup.
     */
    private static int mSelectedTemplate;
    /**
     * Filled by a background load started in onCreate and null until that load assigns it; it is
     * passed unchanged to each ExcelGenerator.
     */
    private Company mCompany;
    private static AppDatabase database;
    private LoggedInUserView loggedInUserView;
    /**
     * Starts empty and is replaced whenever the observed holiday list emits a non-null value.
     */
    private List<Holiday> holidays = new ArrayList<>();

    // interstitial ads
    private InterstitialAd mInterstitialAd;

    /**
     * Months are 0-based, as in Calendar; the start is always day 1 and the end is the last day of
     * the same month, so a February pick in a leap year gives endDay 29 and endMonth 1.
     */
    private int startDay = 0, startMonth = 0, startYear = 0,
            endDay = 0, endMonth = 0, endYear = 0,
            selectedMonth, selectedYear;
    /**
     * True after onCreate and after any month pick; it decides whether the month label is drawn
     * from selectedYear and selectedMonth.
     */
    private boolean isMonthSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view model here is scoped to the activity, so the list fragments opened from this
        // screen write into the same instances that this fragment observes.
        super.onCreate(savedInstanceState);

        // get logged user model
        LoggedUserViewModel mUserModel = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class);
        loggedInUserView = mUserModel.getSelected();
        // Kept so the background batch can filter employees by manager without touching the view
        // model again.
        managerId = loggedInUserView.getUserId();

        // get shared viewmodel
        modelShareEmployee = new ViewModelProvider(requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(requireActivity().getApplication())).get(ShareEmployeeViewModel.class);
        modelShareProject = new ViewModelProvider(requireActivity(),
                new ShareProjectWithEmployeesViewModel.ShareProjectWithEmployeesViewModelFactory(requireActivity().getApplication())).get(ShareProjectWithEmployeesViewModel.class);
        modelHoliday = new ViewModelProvider(requireActivity(),
                new HolidayListViewModel.HolidayListViewModelFactory(requireActivity().getApplication())).get(HolidayListViewModel.class);

        // load the selected excel template
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Falls back to TEMPLATE_SIMPLE when no template has been saved yet.
        mSelectedTemplate = sharedPreferences.getInt(Constant.KEY_EXCEL_TEMPLATE, ExcelGenerator.TEMPLATE_SIMPLE);

        // initialize the date range to the current month
        Calendar calendar = Calendar.getInstance();
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        startDay = 1;
        startMonth = selectedMonth;
        startYear = selectedYear;
        // getActualMaximum gives the number of days in the current month, for example 30 in a
        // 30-day month, so the default range covers the whole month.
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        endMonth = selectedMonth;
        endYear = selectedYear;
        isMonthSelected = true;

        // get company object
        AppExecutors mAppExecutors = AppExecutors.getInstance();
        database = AppDatabase.getInstance(getActivity());
        // The DAO is called on the disk executor because Room queries are not allowed on the main
        // thread; the result lands in mCompany.
        mAppExecutors.diskIO().execute(() -> mCompany = database.companyDao().loadCompanyAsnc());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after the view exists, because the menu provider is bound to
        // getViewLifecycleOwner.
        setupMenu();

        // show selected template
        if (mSelectedTemplate == ExcelGenerator.TEMPLATE_SIMPLE) {
            selectTemplate.setText(R.string.template_only_hours);
        } else {
            selectTemplate.setText(R.string.template_in_out_time);
        }

        // selected employee
        modelShareEmployee.getSelected().observe(getViewLifecycleOwner(), employeeItem -> {
            if (employeeItem != null) {
                selectEmployee.setText(employeeItem.employee.getFullName());
                selectedEmployeeId = employeeItem.employee.getEmployeeId();
            } else {
                selectEmployee.setText("");
                selectedEmployeeId = -1;
            }
        });

        // selected project
        modelShareProject.getSelected().observe(getViewLifecycleOwner(), projectItem -> {
            if (projectItem != null) {
                selectProject.setText(projectItem.project.getName());
                selectedProjectName = projectItem.project.getName();
            } else {
                selectProject.setText(getString(R.string.all_projects));
                selectedProjectName = "";
            }
        });

        // holidays
        modelHoliday.getHolidayList().observe(getViewLifecycleOwner(), holidayList -> {
            if (holidayList != null) {
                this.holidays = holidayList;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.record_overview, container, false);

        // selected the template of excel
        selectTemplate = rootView.findViewById(R.id.textViewSelectTemplate);
        selectTemplate.setOnClickListener(view -> popupWindowTemplates());

        // on click generate month report
        Button buttonMonthGenerate = rootView.findViewById(R.id.buttonMonthGenerate);
        // Validates the employee, then queries on the disk executor and returns to the main thread
        // to write the file and show dialogs.
        buttonMonthGenerate.setOnClickListener(view -> {
            if (selectedEmployeeId == -1) {
                Toast.makeText(requireContext(), getString(R.string.sel_employee_first), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // get start date and end date
                AppExecutors.getInstance().diskIO().execute(() -> {
                    Calendar calendarStart = Calendar.getInstance();
                    calendarStart.set(startYear, startMonth, startDay);
                    Date startDate = calendarStart.getTime();

                    Calendar calendarEnd = Calendar.getInstance();
                    calendarEnd.set(endYear, endMonth, endDay);
                    Date endDate = calendarEnd.getTime();

                    // Reads selectedEmployeeId and selectedProjectName as they stand when this
                    // background task runs.
                    List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(startDate, endDate, selectedEmployeeId, selectedProjectName, true);

                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // Nothing is written once the screen has been left.
                        if (!isAdded()) return;
                        // The employee name comes from the label, which the employee observer
                        // keeps in step with the selection.
                        String employeeName = selectEmployee.getText().toString();

                        // generate folder per month
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.US);
                        // The folder is named from the start date, so a range starting in month
                        // index 2 of a year gives that year followed by "03".
                        String folderMonth = dateFormat.format(startDate);

                        // file name: Report_<employee>-<month>.xls
                        String fileName = "Report_" + employeeName + "-" + folderMonth + ".xls";

                        // create the report directories if needed
                        File directory = new File(requireContext().getExternalFilesDir(null), "reports");
                        if (!directory.exists()) {
                            if (!directory.mkdirs()) {
                                Toast.makeText(requireContext(), R.string.fail_create_dir, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        directory = new File(directory, folderMonth);
                        if (!directory.exists()) {
                            if (!directory.mkdirs()) {
                                Toast.makeText(requireContext(), R.string.fail_create_dir, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // check if the file exist in the same path
                        File file = new File(directory, fileName);
                        // Checked before writing, so an existing report goes to the replace,
                        // keep-both or cancel dialog instead of being overwritten silently.
                        boolean isFileExist = file.exists();

                        // alternative file name with a timestamp
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        // Timestamped name with second resolution, used only if the user picks
                        // keep both.
                        String fileName2 = "Report_" + employeeName + "-" + dateTimeFormat.format(new Date()) + ".xls";
                        File fileSecond = new File(directory, fileName2);

                        // The employee is read again from the view model on the main thread; if it
                        // is null by now, no file is written.
                        EmployeeWithManagerName empItem = modelShareEmployee.getSelected().getValue();
                        if (empItem == null) {
                            Toast.makeText(requireContext(), R.string.not_empl_info, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Employee employ = empItem.employee;
                            String employNo = employ.getEmployeeNo();
                            int employeeStrategyType = employ.getStrategyType();
                            int employeeStrategyHours = employ.getStrategyHours();

                            if (isFileExist) {
                                popupAlertDialogFileExist(file, fileSecond, dayRecords, employeeName, employNo, employeeStrategyType, employeeStrategyHours, selectedProjectName);
                            } else {
                                ExcelGenerator mExcelGenerator = new ExcelGenerator(requireContext(), file, mCompany, dayRecords, employeeName, employNo,
                                        employeeStrategyType, employeeStrategyHours, selectedProjectName, false, holidays, endMonth, endYear, startYear);
                                // The template must be set before createExcelSheet, which returns
                                // false when writing fails.
                                mExcelGenerator.setTemplateNo(mSelectedTemplate);

                                if (mExcelGenerator.createExcelSheet()) {
                                    popupAlertDialogFinishGen(file);
                                } else {
                                    Toast.makeText(requireContext(), R.string.error_failed_file, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                });
            }
            // show fullscreen ads
            if (mInterstitialAd != null) {
                mInterstitialAd.show(requireActivity());
            }
        });

        // select all employees and month report
        TextView textViewLoadingEmplo = rootView.findViewById(R.id.textViewLoadingEmplo);
        // Hidden until a batch starts and hidden again when the batch summary is posted.
        textViewLoadingEmplo.setVisibility(View.GONE);
        Button buttonAllEmpMonthGenerate = rootView.findViewById(R.id.buttonAllEmpMonthGenerate);
        buttonAllEmpMonthGenerate.setOnClickListener(view -> {
            textViewLoadingEmplo.setVisibility(View.VISIBLE);
            // Filled on the disk thread and read on the main thread only after the loop has
            // finished, through the posted summary task.
            List<File> mFileList = new ArrayList<>();
            List<GenReportEmployee> genReportEmployeesList = new ArrayList<>();
            // Taken now, so the batch can finish after the screen has been left.
            Context context = requireContext();

            AppExecutors.getInstance().diskIO().execute(() -> {
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.set(startYear, startMonth, startDay);
                Date startDate = calendarStart.getTime();

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(endYear, endMonth, endDay);
                Date endDate = calendarEnd.getTime();

                // get all employees for the signed-in user.
                List<Employee> employees;
                // Admins get every employee; other users get only those whose manager id is the
                // signed-in user's id.
                if (loggedInUserView.getUserType() == Constant.USER_TYPE_ADMIN) {
                    employees = database.employeeDao().getAllEmployees();
                } else {
                    employees = database.employeeDao().getAllEmployeesByMId(managerId);
                }

                String fileName;
                long employeeId;
                int successCount = 0;

                // With no employees, the loop does nothing and the summary shows an empty list
                // with a count of 0.
                for (Employee employee : employees) {
                    employeeId = employee.getEmployeeId();
                    // Records of the selected project only, or of all projects when none is
                    // selected, as the single-employee report and the generator's label have them.
                    List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(startDate, endDate, employeeId, selectedProjectName, true);

                    String employeeName = employee.getFullName();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.US);
                    String folderMonth = dateFormat.format(startDate);

                    // file name: Report_<employee>-<month>.xls
                    fileName = "Report_" + employeeName + "-" + folderMonth + ".xls";

                    // The folders are checked for every employee; a failure returns from the whole
                    // task, so the remaining employees are skipped and no summary popup is shown.
                    File directoryReportMonth = new File(context.getExternalFilesDir(null), "reports");
                    if (!directoryReportMonth.exists()) {
                        if (!directoryReportMonth.mkdirs()) {
                            AppExecutors.getInstance().mainThread().execute(() -> Toast.makeText(context, R.string.fail_create_dir, Toast.LENGTH_LONG).show());
                            return;
                        }
                    }
                    directoryReportMonth = new File(directoryReportMonth, folderMonth);
                    if (!directoryReportMonth.exists()) {
                        if (!directoryReportMonth.mkdirs()) {
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                Toast.makeText(context, R.string.fail_create_dir, Toast.LENGTH_LONG).show();
                            });
                            return;
                        }
                    }

                    // Same name as the single-employee report, so an existing file is written over
                    // without the prompt the single path shows.
                    File file = new File(directoryReportMonth, fileName);

                    String employeeNo = employee.getEmployeeNo();
                    int employeeStrategyType = employee.getStrategyType();
                    int employeeStrategyHours = employee.getStrategyHours();
                    ExcelGenerator mExcelGenerator = new ExcelGenerator(context, file, mCompany, dayRecords, employeeName, employeeNo, employeeStrategyType, employeeStrategyHours, selectedProjectName, true, holidays, endMonth, endYear, startYear);
                    mExcelGenerator.setTemplateNo(mSelectedTemplate);
                    boolean isCreated = mExcelGenerator.createExcelSheet();

                    // Only the files written are shared; every attempt is listed with its result.
                    if (isCreated)
                        mFileList.add(file);
                    genReportEmployeesList.add(new GenReportEmployee(employee.getFullName(), isCreated));
                    if (isCreated)
                        successCount++;
                }
                // Copied into an effectively final local so the main-thread lambda can capture it.
                int finalSuccessCount = successCount;
                AppExecutors.getInstance().mainThread().execute(() -> {
                    // The label is hidden even after the screen is left, while the popup needs the
                    // fragment to be attached.
                    textViewLoadingEmplo.setVisibility(View.GONE);
                    if (isAdded()) popupAlertDialogFinishGenAll(mFileList, genReportEmployeesList, finalSuccessCount);
                });
            });
            // show fullscreen ads
            if (mInterstitialAd != null) {
                mInterstitialAd.show(requireActivity());
            }
        });

        // Select employee for reports
        selectEmployee = rootView.findViewById(R.id.textViewSelectEmployee);
        // Opens the employee list in the shared container with a back-stack entry, so Back returns
        // here; the choice comes back through the shared view model observed in onViewCreated.
        selectEmployee.setOnClickListener(view -> {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment sub = new EmployeeListFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, sub);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        // Select project for reports
        selectProject = rootView.findViewById(R.id.textViewSelectProject);
        // Same navigation as the employee picker; the chosen project comes back through the shared
        // project view model.
        selectProject.setOnClickListener(view -> {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment sub = new ProjectListFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, sub);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        // Select month for reports
        selectMonth = rootView.findViewById(R.id.textViewSelectMonth);
        selectMonth.setOnClickListener(view -> createDialogWithoutDateField().show());

        // set selected month
        if (isMonthSelected) {
            // On a fresh start this draws the default current month; after a restore,
            // onViewStateRestored draws it again from the saved values.
            setMonthSelectedDisplay();
        }

        // google ads
        if (Constant.IS_ADS_INITIAL) {
            AdView mAdView = rootView.findViewById(R.id.adViewBanner);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in onViewStateRestored.
        outState.putInt("startDay", startDay);
        outState.putInt("startMonth", startMonth);
        outState.putInt("startYear", startYear);

        outState.putInt("endDay", endDay);
        outState.putInt("endMonth", endMonth);
        outState.putInt("endYear", endYear);

        outState.putInt("selectedYear", selectedYear);
        outState.putInt("selectedMonth", selectedMonth);
        outState.putBoolean("isMonthSelected", isMonthSelected);


        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Called after onCreateView, so the views already exist when the label is redrawn.
        super.onViewStateRestored(savedInstanceState);
        // restore date range selected
        if (savedInstanceState != null) {
            // A missing key falls back to 0, the same as the field initialisers.
            startDay = savedInstanceState.getInt("startDay", 0);
            startMonth = savedInstanceState.getInt("startMonth", 0);
            startYear = savedInstanceState.getInt("startYear", 0);

            endDay = savedInstanceState.getInt("endDay", 0);
            endMonth = savedInstanceState.getInt("endMonth", 0);
            endYear = savedInstanceState.getInt("endYear", 0);

            selectedYear = savedInstanceState.getInt("selectedYear", 0);
            selectedMonth = savedInstanceState.getInt("selectedMonth", 0);
            isMonthSelected = savedInstanceState.getBoolean("isMonthSelected");
            // onCreateView drew the label from the defaults, so it is drawn again.
            if (isMonthSelected) {
                setMonthSelectedDisplay();
            }
        }
    }

    /**
     * Shows the year and the 1-based month with no zero padding, so month index 8 is shown as 9.
     */
    private void setMonthSelectedDisplay() {
        String txtMonth = selectedYear + "-" + (selectedMonth + 1);
        selectMonth.setText(txtMonth);
    }

    /**
     * Hides the activity's save, add and load-holidays actions while this screen is shown; each
     * lookup is null-checked because the inflated menu may not contain the item.
     */
    private void createMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_save);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.action_add_new);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.action_load_holidays_cz);
        if (menuItem != null) menuItem.setVisible(false);
    }

    /**
     * Only the Up button is handled here; returning false lets other providers handle the item.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    private void setupMenu() {
        // Bound to the view lifecycle at RESUMED, so the provider is added on resume and removed
        // when the view is destroyed.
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

        // change title
        FragmentActivity fragmentActivity = getActivity();
        // getActivity can be null if the fragment is detached, so the title is set only when an
        // activity is present.
        if (fragmentActivity != null)
            fragmentActivity.setTitle(getString(R.string.records));

        // load interstitial ads
        if (Constant.IS_ADS_INITIAL && mInterstitialAd == null) {
            // An ad is requested only when none is held; after one is shown, the callback clears
            // the field, so the next resume loads a fresh one.
            loadAds();
        }
    }

    // load interstitial ads
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Asynchronous load; the callback methods below set or clear mInterstitialAd.
        InterstitialAd.load(requireActivity(), "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Clearing the reference once the ad is shown stops the same ad from being
                        // shown twice and allows onResume to load a new one.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // remove interstitial ads.
                                mInterstitialAd = null;
                            }
                        });
                    }

                    // On failure the field stays null, so the generate buttons skip showing an ad.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Opens the picker at the current start month and day 1; only the month and year of the result
     * are used.
     */
    private DatePickerDialog createDialogWithoutDateField() {
        int year = startYear;
        int month = startMonth;
        int day = 1;

        // Every pick resets the whole range to that month: start on day 1, end on its last day,
        // and the label shows the same 1-based month text as setMonthSelectedDisplay.
        DatePickerDialog.OnDateSetListener dpd = (view, year1, monthOfYear, dayOfMonth) -> {
            // select month and year
            String txtMonth = year1 + "-" + (monthOfYear + 1);
            selectMonth.setText(txtMonth);

            // date indicator
            selectedMonth = monthOfYear;
            selectedYear = year1;
            isMonthSelected = true;

            // start date
            startDay = 1;
            startMonth = monthOfYear;
            startYear = year1;

            // end date
            Calendar calendar = Calendar.getInstance();
            // Set to day 1 before getActualMaximum so the month length comes from the picked
            // month, for example 31 for month index 0.
            calendar.set(year1, monthOfYear, 1);
            endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            endMonth = monthOfYear;
            endYear = year1;
        };

        DatePickerDialog pickerDialog;

        // Uses the spinner style on Lollipop and later, and the default picker otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pickerDialog = new DatePickerDialog(requireActivity(), R.style.MySpinnerDatePickerStyle, dpd, year, month, day);
        } else {
            pickerDialog = new DatePickerDialog(requireActivity(), dpd, year, month, day);
        }

        return pickerDialog;
    }

    /**
     * Runs on the main thread with records already fetched; both write choices build the generator
     * with the same arguments as the direct path and differ only in the target file.
     */
    private void popupAlertDialogFileExist(final File file, final File fileSecond, final List<DayRecord> dayRecords,
                                          final String employeeName, final String employNo,
                                          final int employeeStrategyType, final int employeeStrategyHours, final String selectedProjectName) {
        FragmentActivity mActivity = getActivity();
        if (mActivity == null) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the user must choose replace, keep both or cancel; cancel writes
        // nothing.
        alertDialog.setMessage(R.string.file_exist).setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_replace, (dialog, which) -> {
                    // replace the file.
                    ExcelGenerator mExcelGenerator = new ExcelGenerator(requireContext(), file, mCompany, dayRecords, employeeName, employNo,
                            employeeStrategyType, employeeStrategyHours, selectedProjectName, false, holidays, endMonth, endYear, startYear);
                    mExcelGenerator.setTemplateNo(mSelectedTemplate);

                    if (mExcelGenerator.createExcelSheet()) {
                        popupAlertDialogFinishGen(file);
                    } else {
                        Toast.makeText(requireContext(), R.string.error_failed_file, Toast.LENGTH_LONG).show();
                    }

                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setNeutralButton(R.string.alert_dialog_keep_both, (dialog, which) -> {
                    // keep both: write to the second file.
                    ExcelGenerator mExcelGenerator = new ExcelGenerator(requireContext(), fileSecond, mCompany, dayRecords, employeeName, employNo,
                            employeeStrategyType, employeeStrategyHours, selectedProjectName, false, holidays, endMonth, endYear, startYear);
                    mExcelGenerator.setTemplateNo(mSelectedTemplate);

                    if (mExcelGenerator.createExcelSheet()) {
                        popupAlertDialogFinishGen(fileSecond);
                    } else {
                        Toast.makeText(requireContext(), R.string.error_failed_file, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }).create().show();
    }


    /**
     * Shows the template chooser centred on the window; a choice takes effect for later reports
     * and is saved for the next visits to this screen.
     */
    private void popupWindowTemplates() {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popwindow_template_list, null);
        PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textViewChoose1 = customView.findViewById(R.id.textViewTemplateOnlyHours);
        TextView textViewChoose2 = customView.findViewById(R.id.textViewTemplateInOutTime);
        Button buttonClose = customView.findViewById(R.id.buttonClose);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        // Measured up front; this popup is centred and does not use the measured size.
        customView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Saves the choice to preferences and to the static field, and updates the label if the
        // view still exists.
        textViewChoose1.setOnClickListener(view1 -> {
            // save default template page
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
            editor.putInt(Constant.KEY_EXCEL_TEMPLATE, ExcelGenerator.TEMPLATE_SIMPLE);
            editor.apply();
            mSelectedTemplate = ExcelGenerator.TEMPLATE_SIMPLE;
            if (selectTemplate != null) selectTemplate.setText(R.string.template_only_hours);

            popupWindow.dismiss();
        });

        textViewChoose2.setOnClickListener(view1 -> {
            // save default template page
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
            editor.putInt(Constant.KEY_EXCEL_TEMPLATE, ExcelGenerator.TEMPLATE_DAILY_TIME);
            editor.apply();
            mSelectedTemplate = ExcelGenerator.TEMPLATE_DAILY_TIME;
            if (selectTemplate != null) selectTemplate.setText(R.string.template_in_out_time);

            popupWindow.dismiss();
        });

        buttonClose.setOnClickListener(view1 -> popupWindow.dismiss());
    }

    // Generate file successfully for a single employee
    protected void popupAlertDialogFinishGen(final File file) {
        FragmentActivity mActivity = getActivity();
        String fileName = file.getName();
        if (mActivity == null) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage(fileName + " " + getString(R.string.report_saved)).setCancelable(false)
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.alert_dialog_open_file, (dialog, which) -> {
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider needs the same authority as the declared provider, and
                    // getUriForFile throws IllegalArgumentException for a file outside its
                    // configured paths.
                    Uri mUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
                    openIntent.setDataAndType(mUri, "application/vnd.ms-excel");
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Read and write grants let the chosen viewer app open the content URI.
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intentHint = Intent.createChooser(openIntent, getString(R.string.open_file));

                    // With no app able to open .xls, the failure is ignored and the dialog closes.
                    try {
                        startActivity(intentHint);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    dialog.dismiss();
                }).setNeutralButton(R.string.button_share, (dialog, which) -> {
                    shareIntent(file);
                    dialog.dismiss();
                }).create().show();
    }

    // generate file successfully for selected employees.
    protected void popupAlertDialogFinishGenAll(final List<File> mFileList, List<GenReportEmployee> genReportEmployeesList, int successCount) {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popwindow_genreport_employees, null);
        PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView mRecyclerView = customView.findViewById(R.id.recycler_view_employeeList);
        TextView textViewEmpCount = customView.findViewById(R.id.textViewEmpCount);
        TextView textViewFinalSuccessCount = customView.findViewById(R.id.textViewFinalSuccessCount);
        Button buttonClose = customView.findViewById(R.id.button_close);
        Button buttonShare = customView.findViewById(R.id.button_share);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        GenRepoEmployeesRecyclerViewAdapter adapter = new GenRepoEmployeesRecyclerViewAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.setList(genReportEmployeesList);
        textViewEmpCount.setText(genReportEmployeesList.size() + "");
        // The success count is followed by a slash so the two labels read together, for example 3/
        // followed by 5.
        textViewFinalSuccessCount.setText(successCount + "/");

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        customView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height comes from the earlier measure call, taken before the popup is shown.
        int popupHeight = customView.getMeasuredHeight();

        int height = requireActivity().getWindow().getDecorView().getHeight() - popupHeight;
        // A y offset of the window height minus the popup height places the popup at the bottom of
        // the screen.
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, height);

        buttonClose.setOnClickListener(view -> popupWindow.dismiss());

        buttonShare.setOnClickListener(view -> {
            // Shares only the files from mFileList, which holds just the reports that were
            // created.
            ShareIntent(mFileList);
            popupWindow.dismiss();
        });

    }

    /**
     * The subject ends with the current employee label, and the signed-in user's email is
     * prefilled as the recipient.
     */
    private void shareIntent(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/vnd.ms-excel");
        String subject = getString(R.string.gen_report) + " - " + selectEmployee.getText().toString();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String[] TO = {loggedInUserView.getEmail()};
        shareIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.button_share)));
    }

    /**
     * Builds one content URI per file and sends them together; any file that FileProvider rejects
     * aborts the whole share and only logs the list.
     */
    public void ShareIntent(List<File> mFileList) {
        try {
            // Use the FileProvider to get a content URI
            ArrayList<Uri> fileUris = new ArrayList<>();
            for (File file : mFileList) {
                Uri mUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
                fileUris.add(mUri);
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The read grant covers the URIs in EXTRA_STREAM for the app that receives them.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("application/vnd.ms-excel");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gen_report)); //Optional

            String[] TO = {loggedInUserView.getEmail()};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.button_share)));
            } catch (ActivityNotFoundException ex) {
                // Shown when no app on the device can take a multi-file send.
                Toast.makeText(requireContext(), "No share tool found", Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalArgumentException ex) {
            Log.e("File Selector", "The selected file can't be shared: " + mFileList.toString());
        }
    }

}
