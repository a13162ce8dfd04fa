/*
 * Robolectric tests of the terminal screens used in Pin mode: check-in, check-out, worked hours
 * and scheduling. setUp stores the "Pin" working mode before each test. A typical test adds an
 * employee through TerminalTestSupport and opens the screen from WorkMainActivity. It identifies
 * the employee by typing his PIN and pressing Done, clicks buttons, then checks toasts, views and
 * the records that records() reads from the DAO. Several tests also type a PIN nobody has, to
 * check the error row and the disabled buttons. Some recreate the activity to check that this
 * state survives.
 */
package com.obrolor.atdapplication.work;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static com.obrolor.atdapplication.work.TerminalTestSupport.addEmployee;
import static com.obrolor.atdapplication.work.TerminalTestSupport.addRecord;
import static com.obrolor.atdapplication.work.TerminalTestSupport.dayAt;
import static com.obrolor.atdapplication.work.TerminalTestSupport.startFromTerminal;
import static com.obrolor.atdapplication.work.TerminalTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The terminal's jobs in Pin mode, each started from WorkMainActivity as the terminal starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPinJobsTest {
    private BasicApp app;

    @Before
    public void setUp() {
        app = (BasicApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the mode is stored before any screen in the test is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_working_mode", "Pin").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Each test adds its own employee with a distinct number, and relies on this running after
        // every test.
        TestSupport.reset();
    }

    @Test
    public void checkInByPinWritesOpenRecordAndRefusesSecond() {
        // One employee with one project, so the project spinner has the two entries that
        // selectProject waits for.
        Employee employee = addEmployee("1101");
        CheckInPinActivity activity = startFromTerminal(R.id.buttonIn, CheckInPinActivity.class);
        identify(activity, employee);
        selectProject(activity);
        activity.findViewById(R.id.buttonCheckIn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.checkedin_successfullly), ShadowToast.getTextOfLatestToast());
        // Today's records, from midnight to the next midnight: exactly one open record, with no
        // time out, the chosen project and the PIN punch method.
        List<AttendanceRecord> records = records(employee, startOfDay(0), startOfDay(1));
        assertEquals(1, records.size());
        assertEquals(Constant.CHECK_IN_STATUS_OPEN, records.get(0).getStatus());
        assertNull(records.get(0).getTimeOut());
        assertEquals("Site 1101", records.get(0).getProjectName());
        assertEquals(Constant.PUNCH_METHOD_PIN, records.get(0).getPinchMethod());

        // A second check-in on the same day shows fail_checkin, keeps the screen open and writes
        // no second record.
        CheckInPinActivity again = startFromTerminal(R.id.buttonIn, CheckInPinActivity.class);
        identify(again, employee);
        again.findViewById(R.id.buttonCheckIn).performClick();
        waitUntil(() -> app.getString(R.string.fail_checkin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, records(employee, startOfDay(0), startOfDay(1)).size());
    }

    @Test
    public void unknownPinIsTold() {
        // No employee was added, so this PIN matches nobody.
        CheckInPinActivity activity = startFromTerminal(R.id.buttonIn, CheckInPinActivity.class);
        enterPin(activity, "9999999");
        View error = activity.findViewById(R.id.linearLayoutError);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_employee_not_found),
                ((TextView) activity.findViewById(R.id.textViewError)).getText().toString());
        assertFalse(activity.findViewById(R.id.buttonCheckIn).isEnabled());
    }

    @Test
    public void checkOutByPinClosesTodaysRecordWithBreakReason() {
        Employee employee = addEmployee("1201");
        CheckOutPinActivity activity = startFromTerminal(R.id.buttonOut, CheckOutPinActivity.class);
        identify(activity, employee);
        // With no open record yet, check-out shows fail_checkout.
        activity.findViewById(R.id.buttonCheckOut).performClick();
        waitUntil(() -> app.getString(R.string.fail_checkout).equals(ShadowToast.getTextOfLatestToast()));

        // Opens a record directly through the repository, so the second check-out has something to
        // close.
        onDisk(() -> app.getAttendanceRecordRepository().checkInRecord(employee.getEmployeeId(), "", 1));
        // The lunch-break choice is made before check-out and is stored as the record's break
        // reason.
        activity.findViewById(R.id.buttonLunchBreak).performClick();
        activity.findViewById(R.id.buttonCheckOut).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.checkedout_successfully), ShadowToast.getTextOfLatestToast());
        AttendanceRecord record = records(employee, startOfDay(0), startOfDay(1)).get(0);
        assertEquals(Constant.CHECK_IN_STATUS_CLOSE, record.getStatus());
        assertNotNull(record.getTimeOut());
        assertEquals(Constant.BREAK_REASON_LUNCH, record.getBreakReason());
    }

    @Test
    public void checkOutAndScheduleOpensScheduleScreen() {
        Employee employee = addEmployee("1301");
        // An open record exists before the screen starts; the schedule button must close it.
        onDisk(() -> app.getAttendanceRecordRepository().checkInRecord(employee.getEmployeeId(), "", 1));
        CheckOutPinActivity activity = startFromTerminal(R.id.buttonOut, CheckOutPinActivity.class);
        identify(activity, employee);
        // a PIN of nobody disables both buttons; the employee's PIN again hides the error
        assertUnknownPinDisables(activity, R.id.buttonSchedule);
        identify(activity, employee);
        waitUntil(() -> activity.findViewById(R.id.buttonSchedule).isEnabled());
        // The error row becomes INVISIBLE, not GONE, once a known PIN is entered.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutError).getVisibility());
        activity.findViewById(R.id.buttonSchedule).performClick();
        waitUntil(activity::isFinishing);
        // Schedule both finishes this screen and starts SchedulePinActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulePinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constant.CHECK_IN_STATUS_CLOSE,
                records(employee, startOfDay(0), startOfDay(1)).get(0).getStatus());
    }

    @Test
    public void unknownPinAfterAKnownOneLeavesCheckOutOffAfterRotation() {
        Employee employee = addEmployee("1302");
        // Built directly rather than from the terminal, so that the controller can recreate it.
        ActivityController<CheckOutPinActivity> screen = Robolectric.buildActivity(CheckOutPinActivity.class).setup();
        identify(screen.get(), employee);
        assertUnknownPinDisables(screen.get(), R.id.buttonSchedule);
        // After recreation, the unknown PIN's state must hold: both buttons stay off, even though
        // the first screen had known the employee.
        CheckOutPinActivity rotated = screen.recreate().get();
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rotated.findViewById(R.id.buttonCheckOut).isEnabled());
        assertFalse(rotated.findViewById(R.id.buttonSchedule).isEnabled());
    }

    @Test
    public void deleteOnARowBeingRemovedDoesNothing() {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        ExistRecordRecyclerViewAdapter adapter = new ExistRecordRecyclerViewAdapter(record -> fail(), app);
        list.setAdapter(adapter);
        adapter.setList(new ArrayList<>(Collections.singletonList(new AttendanceRecord(new Date(), null,
                Constant.CHECK_IN_STATUS_OPEN, Constant.PRESENCE_REASON_AT_OFFICE, Constant.BREAK_REASON_DAY_LEAVE,
                1, "", Constant.PUNCH_METHOD_PIN))));
        // Without measure and layout the RecyclerView has no child rows, so getChildAt(0) would
        // have nothing to give.
        layOut(list);
        View remove = list.getChildAt(0).findViewById(R.id.imageViewRemove);
        adapter.setList(new ArrayList<>());
        remove.performClick();
    }

    @Test
    public void checkHoursByPinShowsTodayWeekAndMonth() {
        Employee employee = addEmployee("1401");
        // one day of this week (from Monday) other than today, and one day of this month outside this week
        Calendar week = Calendar.getInstance();
        // With Monday as first day, setting DAY_OF_WEEK moves to this week's Monday. If today is
        // Sunday, that Monday is six days back.
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Calendar otherDay = dayAt(week, 0);
        // If today is Monday, Tuesday is used instead, which is still in this week.
        if (isToday(otherDay)) {
            otherDay.add(Calendar.DATE, 1);
        }
        Calendar holiday = Calendar.getInstance();
        holiday.set(Calendar.DAY_OF_MONTH, 1);
        // Starts at the month's first day and moves on while the day is in [Monday, next Monday)
        // or is today. If the week spans the 1st to the 7th, the holiday ends on the 8th.
        while (!dayAt(holiday, 0).before(dayAt(week, 0)) && dayAt(holiday, 0).before(dayAt(week, 7))
                || isToday(holiday)) {
            holiday.add(Calendar.DATE, 1);
        }
        // 09:00 to 11:00 today gives 2 h; 09:00 to 12:00 on the other day gives 3 h.
        addRecord(employee, dayAt(Calendar.getInstance(), 9), dayAt(Calendar.getInstance(), 11));
        addRecord(employee, dayAt(otherDay, 9), dayAt(otherDay, 12));
        app.getShareHolidayRepository().insertOrUpdateHoliday(true, new Holiday("Test day",
                monthDay(holiday), monthDay(holiday)));

        CheckHoursPinActivity activity = startFromTerminal(R.id.buttonCheckWorkedHours, CheckHoursPinActivity.class);
        // The holiday must be loaded before the hours are worked out, or the month total would
        // lack its 8 h.
        waitForHolidays(activity, 1);
        enterPin(activity, "9999999");
        waitUntil(() -> activity.findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        identify(activity, employee);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutError).getVisibility());
        TextView today = activity.findViewById(R.id.textViewTodayHours);
        waitUntil(() -> today.length() > 0);
        assertEquals("09:00", text(activity, R.id.textViewTodayCheckIn));
        assertEquals("11:00", text(activity, R.id.textViewTodayCheckOut));
        assertEquals("02:00", today.getText().toString());
        // Week: 2 h today plus 3 h on the other day. The holiday was moved out of this week, so it
        // adds nothing here.
        assertEquals("05:00", text(activity, R.id.textViewWeekHours));
        // today 2 h, the holiday 8 h (daily plan), the other day 3 h when it falls in this month
        boolean otherDayInMonth = otherDay.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        assertEquals(otherDayInMonth ? "13:00" : "10:00", text(activity, R.id.textViewMonthHours));
    }

    @Test
    public void scheduleLeaveByPinWritesOneClosedRecordPerDay() {
        Employee employee = addEmployee("1501");
        // No holidays are stored, so the wait is for an empty loaded list.
        SchedulePinActivity activity = startFromTerminal(R.id.buttonSchedule, SchedulePinActivity.class);
        waitForHolidays(activity, 0);
        identify(activity, employee);
        // suggested: 08:00 to 8 h plus the 30 min break later
        assertEquals("08:00", text(activity, R.id.textViewTimeIn));
        assertEquals("16:30", text(activity, R.id.textViewTimeOut));
        Calendar from = futureDay();
        Calendar to = (Calendar) from.clone();
        // Seven days in a row, from the future day to six days later.
        to.add(Calendar.DATE, 6);
        setPeriod(activity, from, to);
        // Marks the scheduled days as vacation, which each record's presence reason checks below.
        activity.findViewById(R.id.buttonVacation).performClick();
        ((SwitchCompat) activity.findViewById(R.id.switchSat)).setChecked(true);
        selectProject(activity);
        // Registering ends by showing a result popup, which is what the test waits for.
        activity.findViewById(R.id.buttonRegister).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);

        List<AttendanceRecord> records = records(employee, dayAt(from, 0), dayAt(to, 24));
        // Seven consecutive days contain exactly one Saturday and one Sunday. Saturday was
        // switched on and Sunday was not, so 7 - 1 = 6 records.
        assertEquals(6, records.size());
        for (AttendanceRecord record : records) {
            Calendar timeIn = Calendar.getInstance();
            timeIn.setTime(record.getTimeIn());
            Calendar timeOut = Calendar.getInstance();
            timeOut.setTime(record.getTimeOut());
            assertTrue(timeIn.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            // Compared in minutes: 8 * 60 = 480 for 08:00 and 16 * 60 + 30 = 990 for 16:30.
            assertEquals(8 * 60, timeIn.get(Calendar.HOUR_OF_DAY) * 60 + timeIn.get(Calendar.MINUTE));
            assertEquals(16 * 60 + 30, timeOut.get(Calendar.HOUR_OF_DAY) * 60 + timeOut.get(Calendar.MINUTE));
            assertEquals(Constant.CHECK_IN_STATUS_CLOSE, record.getStatus());
            assertEquals(Constant.PRESENCE_REASON_VACATION, record.getPresentReason());
            assertEquals("Site 1501", record.getProjectName());
            assertEquals(Constant.PUNCH_METHOD_PIN, record.getPinchMethod());
        }
    }

    @Test
    public void scheduleListsCollisionsThatCanBeDeleted() {
        Employee employee = addEmployee("1601");
        Calendar day = futureDay();
        // An existing 09:00 to 10:00 record on the day makes a collision with the planned day.
        addRecord(employee, dayAt(day, 9), dayAt(day, 10));
        SchedulePinActivity activity = startFromTerminal(R.id.buttonSchedule, SchedulePinActivity.class);
        waitForHolidays(activity, 0);
        identify(activity, employee);
        // a PIN of nobody disables Register; the employee's PIN again hides the error
        assertUnknownPinDisables(activity, R.id.buttonRegister);
        // The PIN is entered again, and the wait is for Register to come back on.
        enterPin(activity, employee.getPinCode());
        waitUntil(() -> activity.findViewById(R.id.buttonRegister).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linearLayoutError).getVisibility());
        // Saturday and Sunday are both switched on so the single day is planned whatever weekday
        // it is.
        setPeriod(activity, day, day);
        ((SwitchCompat) activity.findViewById(R.id.switchSat)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.switchSun)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerViewResult);
        // The popup lists the one colliding record, and its content is laid out so that the row
        // exists as a child.
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(popup.getContentView());
        list.getChildAt(0).findViewById(R.id.imageViewRemove).performClick();
        // Removing a row asks for confirmation first; confirming deletes the stored record and
        // closes the popup.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> records(employee, dayAt(day, 0), dayAt(day, 24)).isEmpty());
        assertFalse(popup.isShowing());
    }

    @Test
    public void scheduleSkipsHolidaysWhenChosen() {
        Employee employee = addEmployee("1701");
        Calendar from = futureDay();
        Calendar holiday = (Calendar) from.clone();
        // The holiday is the middle one of three planned days.
        holiday.add(Calendar.DATE, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 2);
        app.getShareHolidayRepository().insertOrUpdateHoliday(true, new Holiday("Test day",
                monthDay(holiday), monthDay(holiday)));
        SchedulePinActivity activity = startFromTerminal(R.id.buttonSchedule, SchedulePinActivity.class);
        waitForHolidays(activity, 1);
        identify(activity, employee);
        setPeriod(activity, from, to);
        ((SwitchCompat) activity.findViewById(R.id.switchSat)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.switchSun)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        // With a holiday inside the period, Register first shows a choice dialog. Its negative
        // button leads to the two-record result asserted below.
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        List<AttendanceRecord> skipped = records(employee, dayAt(from, 0), dayAt(to, 24));
        // Three days less the holiday gives 2 records, none of which start within the holiday.
        assertEquals(2, skipped.size());
        assertTrue(skipped.stream().noneMatch(r -> r.getTimeIn().after(dayAt(holiday, 0).getTime())
                && r.getTimeIn().before(dayAt(holiday, 24).getTime())));
    }

    @Test
    public void scheduleByPinKeepsNoUnknownPinsEmployeeAndItsPickerThroughRecreation() {
        Employee employee = addEmployee("1801");
        ActivityController<SchedulePinActivity> controller = Robolectric.buildActivity(SchedulePinActivity.class).setup();
        SchedulePinActivity activity = controller.get();
        identify(activity, employee);
        // a PIN of nobody, then recreation with the time picker open: Register stays off, the picker fills the field
        assertUnknownPinDisables(activity, R.id.buttonRegister);
        // Opens the time picker before recreation, so the picker is still showing on the recreated
        // screen.
        activity.findViewById(R.id.textViewTimeIn).performClick();
        SchedulePinActivity recreated = controller.recreate().get();
        onDisk(() -> null);
        waitUntil(() -> true);
        assertFalse(recreated.findViewById(R.id.buttonRegister).isEnabled());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Set to 07:15 and confirmed; the value must reach the recreated screen's field, not the
        // old one.
        picker.updateTime(7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:15", text(recreated, R.id.textViewTimeIn));
    }

    /**
     * The employee's records between the two calendar instants, read from the DAO for the
     * assertions.
     */
    private List<AttendanceRecord> records(Employee employee, Calendar from, Calendar to) {
        return onDisk(() -> app.getDatabase().attendanceRecordDao()
                .getRecordsAtDateByEmployee(from.getTime(), to.getTime(), employee.getEmployeeId()));
    }

    private static void enterPin(Activity activity, String pin) {
        EditText pinField = activity.findViewById(R.id.editTextNumberPassword);
        pinField.setText(pin);
        // The Done editor action is what makes the screen look up the PIN; setting the text alone
        // is not used for that.
        pinField.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void identify(Activity activity, Employee employee) {
        enterPin(activity, employee.getPinCode());
        // Identification is complete when the detected person's name equals the employee's full
        // name.
        waitUntil(() -> employee.getFullName().equals(text(activity, R.id.textViewDetectedPerson)));
    }

    private static void assertUnknownPinDisables(Activity activity, int buttonId) {
        enterPin(activity, "9999999");
        waitUntil(() -> activity.findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        assertFalse(activity.findViewById(buttonId).isEnabled());
    }

    private static void selectProject(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.spinnerProject);
        // Two entries: the employee's one project at index 1, with index 0 left unselected.
        waitUntil(() -> spinner.getCount() == 2);
        spinner.setSelection(1);
    }

    private static void setPeriod(Activity activity, Calendar from, Calendar to) {
        ((TextView) activity.findViewById(R.id.textViewDateFrom)).setText(yearMonthDay(from));
        ((TextView) activity.findViewById(R.id.textViewDateTo)).setText(yearMonthDay(to));
    }

    private static void waitForHolidays(androidx.appcompat.app.AppCompatActivity activity, int count) {
        // With the activity as owner, the provider returns the activity's own view model, so the
        // wait sees the list that the screen loaded.
        HolidayListViewModel model = new ViewModelProvider(activity,
                new HolidayListViewModel.HolidayListViewModelFactory(activity.getApplication()))
                .get(HolidayListViewModel.class);
        waitUntil(() -> model.getHolidayList().getValue() != null
                && model.getHolidayList().getValue().size() == count);
    }

    private static void layOut(View view) {
        // Exactly 720 px wide and at most 1280 px high, then laid out at the measured size, so
        // that adapters create their rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** A day at least two days ahead whose next week stays in the same year. */
    private static Calendar futureDay() {
        // Two days ahead, so that a scheduled day never falls on today. A day after December 20
        // moves 14 days further into January, so it and the six days after it fall in one year.
        Calendar day = dayAt(Calendar.getInstance(), 0);
        day.add(Calendar.DATE, 2);
        if (day.get(Calendar.MONTH) == Calendar.DECEMBER && day.get(Calendar.DAY_OF_MONTH) > 20) {
            day.add(Calendar.DATE, 14);
        }
        return day;
    }

    private static Calendar startOfDay(int daysFromToday) {
        // Midnight, a given number of days from today. startOfDay(1) is the exclusive end for
        // today's records.
        Calendar day = dayAt(Calendar.getInstance(), 0);
        day.add(Calendar.DATE, daysFromToday);
        return day;
    }

    private static boolean isToday(Calendar day) {
        // Both sides are cut to midnight, so the time of day does not matter.
        return dayAt(day, 0).equals(startOfDay(0));
    }

    private static String yearMonthDay(Calendar day) {
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private static String monthDay(Calendar day) {
        // Zero-padded month-day with the month counted from 1. Locale.US keeps the digits ASCII.
        // Holidays here use the same string for their start and end.
        return String.format(Locale.US, "%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }
}
