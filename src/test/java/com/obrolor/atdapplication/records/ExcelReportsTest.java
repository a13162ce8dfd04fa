/*
 * Robolectric tests of the report screen. They seed a company, a holiday on 15 March and
 * employees, each with one manual attendance record on 14 March 2023 from 08:00 to 16:30. They
 * then pick the template, employee, month or project through popups and dialogs, and generate .xls
 * files into reports/202303. The workbooks are read back with jxl and single cells checked by
 * zero-based (column, row), which depends on the template and strategy used. Open and share
 * intents are unwrapped from the chooser by chosen(). One test uses an ActivityController so it
 * can recreate the activity and check that the chosen month is kept.
 */
package com.obrolor.atdapplication.records;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.data.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Excel reports from the admin home's card viewReport: one employee's report and every employee's reports
 * for March 2023 (the 14th, a Tuesday, worked 08:00-16:30 less the 30 min break; the 15th a holiday).
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelReportsTest {

    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
    /**
     * Output folder for March 2023; the names are Report_<full name>-202303.xls, plus timestamped
     * copies.
     */
    private final File monthFolder = new File(app.getExternalFilesDir(null), "reports/202303");

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void oneEmployeesReportIsWrittenThenKeptBesideAndOpenedOrShared() throws Exception {
        app.getCompanyRepository().insertCompanyData(new Company("Acme Ltd", "Main St 1", "12345678", "CZ12345678"));
        // A holiday from 03-15 to 03-15 makes the 15th alone a holiday.
        app.getShareHolidayRepository().insertOrUpdateHoliday(true, new Holiday("Test day", "03-15", "03-15"));
        // 38 hours a week: 7.6 a day, 07:36
        addEmployee("Eva Example", Constant.STRATEGY_TYPE_WEEKLY, 38, 0);
        AdminMainActivity admin = TestSupport.openAdmin(new User(Constant.USER_TYPE_ADMIN, "boss", "boss@example.org", "secret1", "Bea Boss"));
        openReports(admin);
        admin.findViewById(R.id.textViewSelectTemplate).performClick();
        PopupWindow templates = shadowOf(app).getLatestPopupWindow();
        // Picking the in/out time template stores 1 under keyExcelTemplateNo and shows the
        // template name on the selector.
        templates.getContentView().findViewById(R.id.textViewTemplateInOutTime).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("keyExcelTemplateNo", 0));
        assertEquals(app.getString(R.string.template_in_out_time), text(admin, R.id.textViewSelectTemplate));
        chooseEmployee(admin, "Eva Example");
        chooseMarch2023(admin);

        File report = new File(monthFolder, "Report_Eva Example-202303.xls");
        admin.findViewById(R.id.buttonMonthGenerate).performClick();
        AlertDialog done = waitForDialog();
        Sheet sheet = Workbook.getWorkbook(report).getSheet(0);
        // With this template each day has its own column. On the 14th, rows 11 and 12 hold the
        // check-in and check-out. Row 14 holds the counted time: 08:30 worked less the 30 min
        // break is 08:00, and the holiday 15th is credited 07:36.
        assertEquals("Eva Example", sheet.getCell(4, 2).getContents());
        assertEquals("Acme Ltd", sheet.getCell(18, 2).getContents());
        assertEquals("08:00", sheet.getCell(14, 11).getContents());
        assertEquals("16:30", sheet.getCell(14, 12).getContents());
        assertEquals("08:00", sheet.getCell(14, 14).getContents());
        assertEquals(app.getString(R.string.holiday_sort), sheet.getCell(15, 10).getContents());
        assertEquals("07:36", sheet.getCell(15, 14).getContents());
        // 8.0 hours on the 14th plus 7.6 credited to the holiday gives the month's 15.6.
        assertEquals("15.6", sheet.getCell(30, 16).getContents());
        assertEquals(app.getString(R.string.absence), sheet.getCell(1, 20).getContents());

        // The positive button of the done dialog opens the new report.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = chosen(admin);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.ms-excel", open.getType());
        assertEquals(uriOf(report), open.getData());
        // The grant flag lets the chosen viewer read the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // generated again: the existing file is left, then kept beside under a timestamped name
        admin.findViewById(R.id.buttonMonthGenerate).performClick();
        // With the file already there, the negative button keeps the old file and writes nothing,
        // so the folder still holds one file.
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, monthFolder.list().length);
        admin.findViewById(R.id.buttonMonthGenerate).performClick();
        // The neutral button on the file-exists dialog writes a timestamped copy beside the old
        // file. The neutral button on the following done dialog shares that copy.
        waitForDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        File[] files = monthFolder.listFiles((dir, name) -> !name.equals(report.getName()));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Report_Eva Example-\\d{8}_\\d{6}\\.xls"));
        Intent share = chosen(admin);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uriOf(files[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[]{"boss@example.org"}, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aManagerGetsAReportForEachOfHisEmployeesAndSharesThemAll() throws Exception {
        AdminMainActivity admin = TestSupport.openAdmin(new User(Constant.USER_TYPE_MANAGER, "lead", "lead@example.org", "secret2", "Lee Lead"));
        // The manager's id is read back after login so that Ann and Bob can be his employees. Olga
        // gets a different manager id and must get no report.
        long managerId = onDisk(() -> app.getShareUserRepository().loadUser("lead")).getId();
        addEmployee("Ann Able", Constant.STRATEGY_TYPE_DAILY, 8, managerId);
        addEmployee("Bob Baker", Constant.STRATEGY_TYPE_DAILY, 8, managerId);
        addEmployee("Olga Other", Constant.STRATEGY_TYPE_DAILY, 8, managerId + 1);
        openReports(admin);
        chooseMarch2023(admin);
        admin.findViewById(R.id.buttonAllEmpMonthGenerate).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);

        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // "2/" and "2" show that only the manager's two employees were counted and both were
        // generated.
        assertEquals("2/", ((TextView) popup.findViewById(R.id.textViewFinalSuccessCount)).getText().toString());
        assertEquals("2", ((TextView) popup.findViewById(R.id.textViewEmpCount)).getText().toString());
        // The popup is never attached to a window, so it is measured and laid out by hand to make
        // the RecyclerView create its rows; without this getChildCount would be 0.
        layOut(popup);
        RecyclerView list = popup.findViewById(R.id.recycler_view_employeeList);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.imageViewReportSuccess);
            assertEquals(R.drawable.ic_generated, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("Report_Ann Able-202303.xls", "Report_Bob Baker-202303.xls"),
                Arrays.asList(sortedNames()));
        Sheet sheet = Workbook.getWorkbook(new File(monthFolder, "Report_Ann Able-202303.xls")).getSheet(0);
        // The daily-strategy report uses another layout, with the name at (11, 2).
        assertEquals("Ann Able", sheet.getCell(11, 2).getContents());
        // the 14th: third week block (column 17), Tuesday row (12)
        assertEquals("08:00", sheet.getCell(18, 12).getContents());
        // 8.0 is the month's total: the one worked day, 08:30 less the 30 min break.
        assertEquals("8.0", sheet.getCell(38, 19).getContents());

        popup.findViewById(R.id.button_share).performClick();
        Intent share = chosen(admin);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.contains(uriOf(new File(monthFolder, "Report_Bob Baker-202303.xls"))));
    }

    @Test
    public void theMonthChosenSurvivesARotationAndAProjectsReportsHoldOnlyItsRecords() throws Exception {
        // A controller, not a started activity, so the test can recreate the activity later.
        ActivityController<AdminMainActivity> controller = TestSupport.adminController(
                new User(Constant.USER_TYPE_ADMIN, "boss", "boss@example.org", "secret1", "Bea Boss"));
        addEmployee("Ann Able", Constant.STRATEGY_TYPE_DAILY, 8, 0);
        ProjectWithEmployees dam = new ProjectWithEmployees();
        dam.project = new Project("Dam");
        dam.employeeList = new ArrayList<>();
        // A project with no employees, chosen later to limit the generated reports.
        app.getShareProjectWithEmployeesRepository().insertOrUpdateProjectWithEmployees(true, dam);
        openReports(controller.get());
        chooseMarch2023(controller.get());
        controller.recreate();
        waitUntil(() -> true);
        AdminMainActivity admin = controller.get();
        // The month label is still "2023-3" after recreation, so the choice survives it.
        assertEquals("2023-3", text(admin, R.id.textViewSelectMonth));

        admin.findViewById(R.id.textViewSelectProject).performClick();
        waitUntil(() -> {
            RecyclerView projects = admin.findViewById(R.id.recycler_view_projects);
            return projects != null && projects.getChildCount() > 0;
        });
        ((RecyclerView) admin.findViewById(R.id.recycler_view_projects)).getChildAt(0).findViewById(R.id.linearLayout).performClick();
        waitUntil(() -> admin.findViewById(R.id.textViewSelectProject) != null && "Dam".equals(text(admin, R.id.textViewSelectProject)));
        admin.findViewById(R.id.buttonAllEmpMonthGenerate).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        // Ann's record of the 14th belongs to no project
        Sheet sheet = Workbook.getWorkbook(new File(monthFolder, "Report_Ann Able-202303.xls")).getSheet(0);
        // Generating for the project "Dam" leaves the 14th's cell empty, because the report holds
        // only that project's records.
        assertEquals("", sheet.getCell(18, 12).getContents());
    }

    /**
     * Inserts the employee, finds the generated id by full name, then stores one closed manual
     * record for 14 March 2023, 08:00 to 16:30. The insert must return 0.
     */
    private void addEmployee(String name, int strategyType, int strategyHours, long managerId) throws Exception {
        app.getShareEmployeeRepository().insertEmployee(new Employee(name, "N-" + name.charAt(0), "", strategyHours,
                strategyType, 30, 6, "REG " + name, "PIN " + name, managerId));
        Employee employee = onDisk(() -> app.getDatabase().employeeDao().getAllEmployees().stream()
                .filter(e -> e.getFullName().equals(name)).findFirst().get());
        Calendar in = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so both times fall on exact minutes.
        in.clear();
        in.set(2023, Calendar.MARCH, 14, 8, 0);
        // Cloning keeps the out time on the same day as the in time.
        Calendar out = (Calendar) in.clone();
        out.set(Calendar.HOUR_OF_DAY, 16);
        out.set(Calendar.MINUTE, 30);
        assertEquals(0, (int) onDisk(() -> app.getShareRecordRepository().insertOrUpdateRecord(true,
                new AttendanceRecord(in.getTime(), out.getTime(), Constant.CHECK_IN_STATUS_CLOSE,
                        Constant.PRESENCE_REASON_AT_OFFICE, Constant.BREAK_REASON_DAY_LEAVE,
                        employee.getEmployeeId(), "", Constant.PUNCH_METHOD_MANUAL))));
    }

    private static void openReports(AdminMainActivity admin) {
        admin.findViewById(R.id.viewReport).performClick();
        waitUntil(() -> admin.findViewById(R.id.buttonMonthGenerate) != null);
    }

    private static void chooseEmployee(AdminMainActivity admin, String name) {
        admin.findViewById(R.id.textViewSelectEmployee).performClick();
        waitUntil(() -> {
            RecyclerView employees = admin.findViewById(R.id.recycler_view_employees);
            return employees != null && employees.getChildCount() > 0;
        });
        RecyclerView employees = admin.findViewById(R.id.recycler_view_employees);
        for (int i = 0; i < employees.getChildCount(); i++) {
            View row = employees.getChildAt(i);
            // Only the row whose name matches is clicked; the test then waits for the selector to
            // show that name.
            if (name.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) {
                row.findViewById(R.id.linearLayout).performClick();
            }
        }
        waitUntil(() -> admin.findViewById(R.id.textViewSelectEmployee) != null
                && name.equals(text(admin, R.id.textViewSelectEmployee)));
    }

    private static void chooseMarch2023(AdminMainActivity admin) {
        admin.findViewById(R.id.textViewSelectMonth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Any day of March gives the same result; the label shows the month without zero padding,
        // "2023-3".
        picker.updateDate(2023, Calendar.MARCH, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "2023-3".equals(text(admin, R.id.textViewSelectMonth)));
    }

    private static AlertDialog waitForDialog() {
        // Waits until the latest dialog is an androidx AlertDialog that is showing, so a dialog
        // still on screen from an earlier step is skipped.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The intent inside the chooser the screen started last. */
    private static Intent chosen(AdminMainActivity admin) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(admin).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Uri uriOf(File file) {
        // Uri.encode turns the spaces in names such as "Eva Example" into %20, matching the URIs
        // the screen builds.
        return Uri.parse("content://com.obrolor.atdapplication.provider/reports/202303/" + Uri.encode(file.getName()));
    }

    private String[] sortedNames() {
        // File.list gives no set order, so the names are sorted before they are compared with a
        // list.
        String[] names = monthFolder.list();
        Arrays.sort(names);
        return names;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static String text(AdminMainActivity admin, int id) {
        return ((TextView) admin.findViewById(id)).getText().toString();
    }
}
