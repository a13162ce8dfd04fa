/*
 * Tests the admin screens for attendance records: the month or period check, the day list, the
 * record form, the period form, and the worked-hours view. Each test calls openHome, which stores
 * Ann Lee with her employee id and opens one card of the admin home. Records go in through
 * addRecord, or straight through DAOs and repositories inside onDisk. Screens are then driven by
 * clicks and by the date and time pickers. Results are read back both from the laid-out rows,
 * through the rows and layOut helpers, and from the database, through records(). tearDown restores
 * the default time zone that one test replaces.
 */
package com.obrolor.atdapplication;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.records.ListProjectForRecordAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Checking, listing and editing records, adding a period and the worked hours, each opened from the admin home
 * (cards viewCheckStatus and viewCheckHours) on records put in through the app's repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
    /**
     * The zone in force before the test; it is saved because
     * workedHoursShowTodayAndTheWeekAndMonthTotals replaces the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by openHome and read by addRecord and records, so openHome must run first in every test.
     */
    private long employeeId;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
        TimeZone.setDefault(zone);
    }

    /** Ann Lee: 8 hours a day; 30 minutes of break are taken off a day of 6 hours or more. */
    private AdminMainActivity openHome(int card) throws Exception {
        app.getShareEmployeeRepository().insertEmployee(new Employee("Ann Lee", "E-1", "ann@example.org",
                8, 1, 30, 6, "", "1111", 1L));
        // Ann's id is read back by her PIN, since the insert call returns nothing that is used
        // here.
        employeeId = onDisk(() -> app.getEmployeeRepository().getEmployeeByPinCode("1111")).getEmployeeId();
        AdminMainActivity admin = TestSupport.openAdmin(
                new User(Constant.USER_TYPE_ADMIN, "boss", "boss@example.org", "secret1", "Bea Boss"));
        // Opens the chosen card (check status or check hours); the wait lets the new screen settle
        // before the caller proceeds.
        admin.findViewById(card).performClick();
        waitUntil(() -> true);
        return admin;
    }

    private void addRecord(String in, String out, int present, int punchMethod) throws Exception {
        // Every record made here belongs to Ann, in project Bridge. The other constructor
        // arguments stay fixed at 1 and 0.
        AttendanceRecord record = new AttendanceRecord(at(in), at(out), 1, present, 0, employeeId, "Bridge", punchMethod);
        // insertOrUpdateRecord with true must return 0; any other result fails the test at the
        // insert itself.
        assertEquals(0, (int) onDisk(() -> app.getShareRecordRepository().insertOrUpdateRecord(true, record)));
    }

    private List<AttendanceRecord> records(String from, String to) {
        try {
            // The checked exception is wrapped in AssertionError so that records can be called
            // inside the waitUntil conditions below.
            return onDisk(() -> app.getDatabase().attendanceRecordDao().getRecordsAtDateByEmployee(at(from), at(to), employeeId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Date at(String dateTime) throws Exception {
        // Parsed in the default zone at call time, so in the worked-hours test the times fall in
        // the replaced zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of the list with that id, laid out as the screen shows them, once it holds count rows. */
    private static List<View> rows(AdminMainActivity admin, int listId, int count) {
        RecyclerView list = admin.findViewById(listId);
        // Waits for the adapter to hold count items before laying out, so the child views read
        // below match the data.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView gets child views only once it is measured and laid out, so without this
        // getChildCount would not reflect the items.
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static void layOut(View view) {
        // Width exactly 720 and height at most 4000, so the lists of up to five rows used here are
        // fully laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void click(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** Picks Ann in the employee list opened by the textViewSelectEmployee of the screen shown. */
    private static void pickEmployee(AdminMainActivity admin) {
        click(admin.findViewById(R.id.textViewSelectEmployee));
        // The picker holds only Ann, so it waits for one row and clicks its linearLayout.
        click(rows(admin, R.id.recycler_view_employees, 1).get(0).findViewById(R.id.linearLayout));
        // The selector then shows her name, which proves the pick took effect.
        assertEquals("Ann Lee", text(admin.getWindow().getDecorView(), R.id.textViewSelectEmployee));
    }

    /** Opens the date picker with a click on that view and sets the date (month from 1). */
    private static void pickDate(AdminMainActivity admin, int viewId, int year, int month, int day) {
        click(admin.findViewById(viewId));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so pickDate(admin, id, 2023, 3, 15) calls
        // updateDate(2023, 2, 15), which is March.
        dialog.updateDate(year, month - 1, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void pickTime(AdminMainActivity admin, int viewId, int hour, int minute) {
        click(admin.findViewById(viewId));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the hour as 0 to 23, so pickTime(admin, id, 16, 0) sets 16:00.
        dialog.updateTime(hour, minute);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Job 1: Ann, March 2023, then "check". */
    private static void checkMarch2023(AdminMainActivity admin) {
        pickEmployee(admin);
        pickDate(admin, R.id.textViewSelectMonth, 2023, 3, 15);
        click(admin.findViewById(R.id.buttonCheckStatus));
    }

    private void addProject(String name) throws Exception {
        ProjectWithEmployees project = new ProjectWithEmployees();
        project.project = new Project(name);
        project.employeeList = new ArrayList<>(Arrays.asList(onDisk(() -> app.getEmployeeRepository().getEmployeeByPinCode("1111"))));
        app.getShareProjectWithEmployeesRepository().insertOrUpdateProjectWithEmployees(true, project);
    }

    @Test
    public void checkingAMonthOfAProjectListsOneRowPerDayWithItsWorkedTimeAndTheWeekdayHolidays() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        // Bridge is made with Ann as its only member, and every record from addRecord is in
        // Bridge.
        addProject("Bridge");
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        addRecord("2023-03-06 12:30", "2023-03-06 17:00", 0, 1);
        // Present reason 3 appears as "HO" on the row.
        addRecord("2023-03-07 08:00", "2023-03-07 12:00", 3, 1);
        // Outside March, so it is not listed.
        addRecord("2023-04-03 08:00", "2023-04-03 16:00", 0, 1);
        onDisk(() -> {
            // A record in project Dam, inserted straight through the DAO. The Bridge filter must
            // leave it out, so 9 March gets no row.
            app.getDatabase().attendanceRecordDao().insert(new AttendanceRecord(at("2023-03-09 08:00"), at("2023-03-09 16:00"),
                    1, 0, 0, employeeId, "Dam", 1));
            app.getHolidayRepository().insert(new Holiday("Spring day", "03-31", "03-31"));
            return null;
        });

        // A check before any employee is picked is refused with the sel_employee_first toast.
        click(admin.findViewById(R.id.buttonCheckStatus));
        assertEquals(app.getString(R.string.sel_employee_first), ShadowToast.getTextOfLatestToast());
        click(admin.findViewById(R.id.textViewSelectProject));
        // The project list holds only Bridge, which becomes the filter for the check.
        click(rows(admin, R.id.recycler_view_projects, 1).get(0).findViewById(R.id.linearLayout));
        checkMarch2023(admin);

        View screen = admin.getWindow().getDecorView();
        // Three rows: 6 March (two records merged), 7 March, and the 31 March holiday. The April
        // record and the Dam record are left out.
        List<View> rows = rows(admin, R.id.list, 3);
        assertEquals("Ann Lee - Bridge", text(screen, R.id.textViewEmpName));
        assertEquals(app.getString(R.string.text_results) + " 3", text(screen, R.id.textViewResults));
        // 8 h 30 min at the office less 30 min of break: the daily 8 hours, in green; 1 h away from 9 h on site
        assertEquals(Arrays.asList("Mar 6, 2023", "08:00", "17:00", "08:00", "01:00", "O"), row(rows.get(0)));
        // Worked time that reaches the 8-hour target is shown in rgb(58, 145, 2).
        assertEquals(Color.rgb(58, 145, 2), ((TextView) rows.get(0).findViewById(R.id.textViewWorkHours)).getCurrentTextColor());
        // 4 hours at home, below the target: red
        assertEquals(Arrays.asList("Mar 7, 2023", "08:00", "12:00", "04:00", "00:00", "HO"), row(rows.get(1)));
        assertEquals(Color.RED, ((TextView) rows.get(1).findViewById(R.id.textViewWorkHours)).getCurrentTextColor());
        // the holiday on the month's last day, a Friday, counts the daily hours
        assertEquals(Arrays.asList("Mar 31, 2023", "00:00", "00:00", "08:00", "00:00", "H"), row(rows.get(2)));
    }

    @Test
    public void aPeriodOverTwoMonthsMarksAHolidayOnlyOnItsOwnDate() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-04-10 08:00", "2023-04-10 16:00", 0, 1);
        onDisk(() -> {
            app.getHolidayRepository().insert(new Holiday("Spring day", "05-10", "05-10"));
            return null;
        });
        pickEmployee(admin);
        // Switches to period mode, so the check uses the two dates below instead of a month.
        click(admin.findViewById(R.id.buttonPeriod));
        pickDate(admin, R.id.textViewDateFrom, 2023, 4, 1);
        pickDate(admin, R.id.textViewDateTo, 2023, 5, 31);
        // The range runs from 1 April to 31 May 2023, crossing a month boundary.
        click(admin.findViewById(R.id.buttonCheckStatus));

        // the 10th of April is a plain office day; the holiday keeps its own row on the 10th of May
        List<View> rows = rows(admin, R.id.list, 2);
        assertEquals(Arrays.asList("Apr 10, 2023", "O"), Arrays.asList(text(rows.get(0), R.id.textViewDate),
                text(rows.get(0), R.id.textViewPresentReason)));
        assertEquals(Arrays.asList("May 10, 2023", "H"), Arrays.asList(text(rows.get(1), R.id.textViewDate),
                text(rows.get(1), R.id.textViewPresentReason)));
        assertEquals(app.getString(R.string.text_results) + " 2", text(admin.getWindow().getDecorView(), R.id.textViewResults));
    }

    @Test
    public void backInMonthModeTheCheckCoversTheMonthShownNotTheEarlierPeriod() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        addRecord("2023-04-10 08:00", "2023-04-10 16:00", 0, 1);
        pickEmployee(admin);
        pickDate(admin, R.id.textViewSelectMonth, 2023, 3, 15);
        click(admin.findViewById(R.id.buttonPeriod));
        pickDate(admin, R.id.textViewDateFrom, 2023, 4, 1);
        pickDate(admin, R.id.textViewDateTo, 2023, 4, 30);
        click(admin.findViewById(R.id.buttonMonth));
        // Back in month mode, the selector still shows March as "2023-3", not the April period
        // picked in between.
        assertEquals("2023-3", text(admin.getWindow().getDecorView(), R.id.textViewSelectMonth));
        click(admin.findViewById(R.id.buttonCheckStatus));

        // One row only, 6 March; the 10 April record in the earlier period is not shown.
        assertEquals("Mar 6, 2023", text(rows(admin, R.id.list, 1).get(0), R.id.textViewDate));
    }

    @Test
    public void leavingThePeriodListBeforeItsRecordsArriveIsNoCrash() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        pickEmployee(admin);
        pickDate(admin, R.id.textViewSelectMonth, 2023, 3, 15);
        // Clicked without a wait, so the period list is opened while its records are still to
        // come.
        admin.findViewById(R.id.buttonCheckStatus).performClick();
        admin.getSupportFragmentManager().executePendingTransactions();
        // The list is popped before its records arrive.
        admin.getSupportFragmentManager().popBackStackImmediate();
        // Only now are the records allowed to arrive. The title then shows that the check screen
        // is back and that nothing failed.
        onDisk(() -> null);
        waitUntil(() -> true);
        assertEquals(app.getString(R.string.text_check_edit_records), admin.getTitle().toString());
    }

    @Test
    public void tappingADayListsItsRecordsWithTimesReasonsPunchMethodAndProject() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        // Present reason 1 with punch method 0; the first record has reason 0 and method 1.
        addRecord("2023-03-06 12:30", "2023-03-06 15:00", 1, 0);
        List<View> rows = openMarch6(admin, 2);
        assertEquals(app.getString(R.string.day_records), admin.getTitle().toString());
        // 08:00 to 12:00 gives 04:00; reason 0 shows "At office" and method 1 shows "PIN".
        assertEquals(Arrays.asList("Mar 6, 2023", "08:00", "12:00", "04:00", "Day leave", "At office", "PIN", "Bridge"),
                dayRow(rows.get(0)));
        // The PIN label is drawn in #B5302D.
        assertEquals(Color.parseColor("#B5302D"), ((TextView) rows.get(0).findViewById(R.id.textViewCheckOutMethod)).getCurrentTextColor());
        // 12:30 to 15:00 gives 02:30; reason 1 shows "Business trip" and method 0 shows "QR code".
        assertEquals(Arrays.asList("Mar 6, 2023", "12:30", "15:00", "02:30", "Day leave", "Business trip", "QR code", "Bridge"),
                dayRow(rows.get(1)));
    }

    private static List<String> dayRow(View row) {
        return Arrays.asList(text(row, R.id.textViewDate), text(row, R.id.textViewIn), text(row, R.id.textViewOut),
                text(row, R.id.textViewWorkHours), text(row, R.id.textViewBreak), text(row, R.id.textViewPresentReason),
                text(row, R.id.textViewCheckOutMethod), text(row, R.id.textViewProject));
    }

    /** Jobs 1 and 2: the day list of Ann's 6 March 2023, which holds count records. */
    private List<View> openMarch6(AdminMainActivity admin, int count) {
        checkMarch2023(admin);
        // Row 0 of the period list is 6 March; clicking it opens that day's record list.
        click(rows(admin, R.id.list, 1).get(0));
        return rows(admin, R.id.list, count);
    }

    @Test
    public void editingARecordChangesItsTimesReasonAndProject() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        addProject("Dam");

        // Opens the form of the only record of the day.
        click(openMarch6(admin, 1).get(0));
        View screen = admin.getWindow().getDecorView();
        assertEquals("08:00", text(screen, R.id.textViewTimeIn));
        assertEquals(app.getString(R.string.at_office), text(screen, R.id.textViewPresentReason));
        pickTime(admin, R.id.textViewTimeOut, 11, 15);
        click(admin.findViewById(R.id.textViewPresentReason));
        // Home office is saved as present reason 3, as the assertion below checks.
        click(admin.findViewById(R.id.radioButtonHomeOffice));
        click(admin.findViewById(R.id.textViewProject));
        // Dam is the only project with Ann, so the picker shows one row.
        click(rows(admin, R.id.recycler_view_projects, 1).get(0).findViewById(R.id.linearLayout));
        assertEquals("Dam", text(screen, R.id.textViewProject));
        assertEquals("11:15", text(screen, R.id.textViewTimeOut));
        click(admin.findViewById(R.id.button_save_changes));

        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // After a save the result popup lists one entry, the edited record.
        assertEquals(1, ((RecyclerView) popup.getContentView().findViewById(R.id.recyclerViewResult)).getAdapter().getItemCount());
        click(popup.getContentView().findViewById(R.id.buttonClose));
        // Closing the popup returns to the day list.
        assertEquals(app.getString(R.string.day_records), admin.getTitle().toString());
        List<AttendanceRecord> day = records("2023-03-06 00:00", "2023-03-06 23:59");
        assertEquals(1, day.size());
        AttendanceRecord saved = day.get(0);
        // The time out is the picked 11:15, while the time in stays 08:00.
        assertEquals(at("2023-03-06 11:15"), saved.getTimeOut());
        assertEquals(3, saved.getPresentReason());
        assertEquals("Dam", saved.getProjectName());
    }

    private static String saveAndToast(AdminMainActivity admin) {
        // Cleared first, so a toast from an earlier save is not read as this one's.
        ShadowToast.reset();
        click(admin.findViewById(R.id.button_save_changes));
        // A refused save shows a toast, while an accepted one shows a popup, so the wait ends on
        // either; the return value is null when only the popup appeared.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(admin.getApplication()).getLatestPopupWindow() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNewRecordIsSavedAsManualPunchOnlyWithRightTimesThatOverlapNoOther() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        openMarch6(admin, 1);
        click(admin.findViewById(R.id.button_add_new_record));
        // A new record has no delete button.
        assertEquals(View.GONE, admin.findViewById(R.id.buttonDelete).getVisibility());
        // to the project list and back with its labelled all-projects entry: delete stays hidden
        click(admin.findViewById(R.id.textViewProject));
        // The project picker offers an all_projects entry; choosing it must not bring the delete
        // button back.
        assertEquals(app.getString(R.string.all_projects), text(admin.getWindow().getDecorView(), R.id.textViewAllProjects));
        click(admin.findViewById(R.id.textViewAllProjects));
        assertEquals(View.GONE, admin.findViewById(R.id.buttonDelete).getVisibility());

        pickTime(admin, R.id.textViewTimeIn, 11, 0);
        // With only the time in set, the save is refused with error_time_format.
        assertEquals(app.getString(R.string.error_time_format), saveAndToast(admin));
        pickTime(admin, R.id.textViewTimeOut, 10, 0);
        // A time out of 10:00, before the 11:00 time in, is refused with error_time_out.
        assertEquals(app.getString(R.string.error_time_out), saveAndToast(admin));
        pickTime(admin, R.id.textViewTimeOut, 13, 0);
        // 11:00 to 13:00 overlaps the stored 08:00 to 12:00, so it is refused with
        // error_time_exist and the day keeps one record.
        assertEquals(app.getString(R.string.error_record_exist), saveAndToast(admin));
        assertEquals(1, records("2023-03-06 00:00", "2023-03-06 23:59").size());

        // 12:00 to 13:00 starts exactly where the stored record ends, and that is accepted.
        pickTime(admin, R.id.textViewTimeIn, 12, 0);
        saveAndToast(admin);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // The second record of the day is the one just added.
        AttendanceRecord added = records("2023-03-06 00:00", "2023-03-06 23:59").get(1);
        assertEquals(at("2023-03-06 12:00"), added.getTimeIn());
        assertEquals(at("2023-03-06 13:00"), added.getTimeOut());
        // Saved with punch method 2, and with present reason 1 since no reason was chosen.
        assertEquals(2, added.getPinchMethod());
        assertEquals(1, added.getPresentReason());
    }

    @Test
    public void aRecordIsDeletedAfterTheConfirmation() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        click(openMarch6(admin, 1).get(0));

        click(admin.findViewById(R.id.buttonDelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is deleted while the confirmation is still open.
        assertEquals(1, records("2023-03-06 00:00", "2023-03-06 23:59").size());
        click(((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));

        // After confirmation the day holds no records, and the day list stays shown.
        waitUntil(() -> records("2023-03-06 00:00", "2023-03-06 23:59").isEmpty());
        assertEquals(app.getString(R.string.day_records), admin.getTitle().toString());
    }

    @Test
    public void aTapOnARowLeavingItsListIsIgnored() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        addProject("Dam");
        addRecord("2023-03-06 08:00", "2023-03-06 12:00", 0, 1);
        onDisk(() -> {
            app.getHolidayRepository().insert(new Holiday("Spring day", "03-31", "03-31"));
            return null;
        });
        checkMarch2023(admin);
        // each row is tapped after it left its list, before the list is laid out again
        View holidayRow = rows(admin, R.id.list, 2).get(1);
        // Emptying the holidays shrinks the list to one row while the kept view still exists.
        app.getHolidayRepository().updateWholeHolidayList(new ArrayList<>());
        waitUntil(() -> ((RecyclerView) admin.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // The stale holiday row is clicked; the title shows no day list was opened.
        click(holidayRow);
        assertEquals(app.getString(R.string.text_check_edit_records), admin.getTitle().toString());

        click(rows(admin, R.id.list, 1).get(0));
        // The one record row of 6 March is kept, and then its record is deleted.
        View recordRow = rows(admin, R.id.list, 1).get(0);
        app.getShareRecordRepository().deleteRecord(records("2023-03-06 00:00", "2023-03-06 23:59").get(0));
        waitUntil(() -> ((RecyclerView) admin.findViewById(R.id.list)).getAdapter().getItemCount() == 0);
        // The stale record row is clicked; the title shows the day list stays and no form opened.
        click(recordRow);
        assertEquals(app.getString(R.string.day_records), admin.getTitle().toString());

        click(admin.findViewById(R.id.button_add_new_record));
        click(admin.findViewById(R.id.textViewProject));
        View projectRow = rows(admin, R.id.recycler_view_projects, 1).get(0);
        ((ListProjectForRecordAdapter) ((RecyclerView) admin.findViewById(R.id.recycler_view_projects)).getAdapter())
                .setList(new ArrayList<>());
        click(projectRow.findViewById(R.id.linearLayout));
        // The stale project click leaves the project picker shown.
        assertEquals(app.getString(R.string.projects), admin.getTitle().toString());
    }

    /** From the period list of job 1: the period form, 08:00 to 16:00 of vacation from..to (day of March 2023). */
    private void fillPeriod(AdminMainActivity admin, int from, int to) {
        click(admin.findViewById(R.id.button_add_new_record));
        pickDate(admin, R.id.textViewDateFrom, 2023, 3, from);
        pickDate(admin, R.id.textViewDateTo, 2023, 3, to);
        pickTime(admin, R.id.textViewTimeIn, 8, 0);
        pickTime(admin, R.id.textViewTimeOut, 16, 0);
        click(admin.findViewById(R.id.textViewPresentReason));
        // The vacation radio button sets present reason 4, as the checks on the saved records
        // below show.
        click(admin.findViewById(R.id.radioButtonVacation));
    }

    @Test
    public void addingAPeriodAddsTheWorkdaysAndSkipsTheHolidayWhenChosen() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        onDisk(() -> {
            app.getHolidayRepository().insert(new Holiday("Spring day", "03-15", "03-15"));
            return null;
        });
        // Job 1 first, so the period form opens from March's period list.
        checkMarch2023(admin);
        // Waits for the holiday row, the only row of March before the period is added.
        rows(admin, R.id.list, 1);
        // 13 to 19 March 2023 runs Monday to Sunday; the 15th, a Wednesday, is the holiday.
        fillPeriod(admin, 13, 19);
        click(admin.findViewById(R.id.button_save_changes));

        // A period that includes a holiday asks first; the negative answer is the one that skips
        // the holiday.
        AlertDialog overlap = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlap.isShowing());
        click(overlap.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Four records are added, for Monday, Tuesday, Thursday and Friday; the weekend and the
        // holiday are left out.
        assertEquals(4, ((RecyclerView) popup.getContentView().findViewById(R.id.recyclerViewResult)).getAdapter().getItemCount());
        click(popup.getContentView().findViewById(R.id.buttonClose));

        // back on the period list: Monday to Friday but the Wednesday holiday, which keeps its own row
        List<View> rows = rows(admin, R.id.list, 5);
        // 08:00 to 16:00 is 8 hours, so 30 minutes of break come off, giving 07:30; the break
        // column shows the 00:30 between the span and the worked time.
        assertEquals(Arrays.asList("Mar 13, 2023", "08:00", "16:00", "07:30", "00:30", "V"), row(rows.get(0)));
        assertEquals("H", text(rows.get(2), R.id.textViewPresentReason));
        assertEquals("V", text(rows.get(4), R.id.textViewPresentReason));
        for (AttendanceRecord record : records("2023-03-13 00:00", "2023-03-19 23:59")) {
            // Each added record has present reason 4 and punch method 2.
            assertEquals(4, record.getPresentReason());
            assertEquals(2, record.getPinchMethod());
        }
    }

    @Test
    public void aPeriodOverExistingRecordsListsThemForDeletionAndAddsNothing() throws Exception {
        AdminMainActivity admin = openHome(R.id.viewCheckStatus);
        // The stored record falls on Tuesday the 14th, inside the period.
        addRecord("2023-03-14 09:00", "2023-03-14 10:00", 0, 1);
        checkMarch2023(admin);
        rows(admin, R.id.list, 1);
        fillPeriod(admin, 13, 17);
        click(admin.findViewById(R.id.button_save_changes));

        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerViewResult);
        // The overlap list shows the one stored record, and the period adds nothing: 13 to 17
        // March still holds one record.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, records("2023-03-13 00:00", "2023-03-17 23:59").size());
        // The popup's content is laid out so its row view exists for the click.
        layOut(popup.getContentView());
        click(list.getChildAt(0).findViewById(R.id.imageViewRemove));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the removal closes the popup; the wait below checks that the record is gone
        // from storage.
        assertFalse(popup.isShowing());
        waitUntil(() -> records("2023-03-13 00:00", "2023-03-17 23:59").isEmpty());
    }

    @Test
    public void workedHoursShowTodayAndTheWeekAndMonthTotals() throws Exception {
        // a zone where it is noon now, so this morning and yesterday morning are past and on their own days
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"));
        AdminMainActivity admin = openHome(R.id.viewCheckHours);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ", Locale.US);
        // Calendars made after the zone change, so today and yesterday are dates in the noon zone.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Today 08:00 to 11:00 gives 3 hours, and yesterday 08:00 to 10:00 gives 2 hours.
        addRecord(day.format(today.getTime()) + "08:00", day.format(today.getTime()) + "11:00", 0, 1);
        addRecord(day.format(yesterday.getTime()) + "08:00", day.format(yesterday.getTime()) + "10:00", 0, 1);

        pickEmployee(admin);

        View screen = admin.getWindow().getDecorView();
        waitUntil(() -> text(screen, R.id.textViewMonthHours).length() > 0 && text(screen, R.id.textViewWeekHours).length() > 0
                && text(screen, R.id.textViewTodayHours).length() > 0);
        assertEquals("08:00", text(screen, R.id.textViewTodayCheckIn));
        assertEquals("11:00", text(screen, R.id.textViewTodayCheckOut));
        assertEquals("03:00", text(screen, R.id.textViewTodayHours));
        // the week runs from Monday to Sunday (a Sunday ends the week begun the Monday before); yesterday counts if in it
        boolean yesterdayInWeek = today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY;
        // On a Monday yesterday was a Sunday and belongs to the week before, so the week shows
        // 03:00; on other days it shows 05:00.
        assertEquals(yesterdayInWeek ? "05:00" : "03:00", text(screen, R.id.textViewWeekHours));
        boolean yesterdayInMonth = yesterday.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        // On the first of a month yesterday lies in the previous month, so the month shows 03:00
        // instead of 05:00.
        assertEquals(yesterdayInMonth ? "05:00" : "03:00", text(screen, R.id.textViewMonthHours));
    }

    private static List<String> row(View row) {
        // In the rows checked here, textViewMinBreak holds the on-site span less the worked time:
        // 9 h less 8 h gives 01:00, and 8 h less 7:30 gives 00:30.
        return Arrays.asList(text(row, R.id.textViewDate), text(row, R.id.textViewIn), text(row, R.id.textViewOut),
                text(row, R.id.textViewWorkHours), text(row, R.id.textViewMinBreak), text(row, R.id.textViewPresentReason));
    }
}
