/*
 * Tests the data layer against the app's real Room database: the attendance records and their day
 * totals, leave over holidays, PIN and project name uniqueness, the holiday list, sign-up and
 * login, and deleting a manager. Writes go through the repositories or DAOs, and reads run through
 * onDisk, which waits for work already queued on the disk executor. tearDown resets the database
 * singletons so that each test starts on empty tables. One test moves the JVM-wide default time
 * zone and puts it back in a finally block.
 */
package com.obrolor.atdapplication.data;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.data.dao.AttendanceRecordDao;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.HolidayRepository;
import com.obrolor.atdapplication.datarepository.ShareEmployeeRepository;
import com.obrolor.atdapplication.datarepository.ShareProjectWithEmployeesRepository;
import com.obrolor.atdapplication.datarepository.ShareUserRepository;
import com.obrolor.atdapplication.viewmodel.LoginViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The data layer on its real database, reached through BasicApp's repositories. Room refuses the
 * main (test) thread, so database work runs on the shared disk executor, which also drains what
 * the repositories queued there before.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Each JUnit test runs on a new instance, so this field is set from the application
     * Robolectric created for that test.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Closes and forgets the databases and repositories; without this, the next test would see
        // this test's rows.
        TestSupport.reset();
    }

    /**
     * Inserts through the repository, then looks the employee up by PIN on the disk executor to
     * learn the generated id, so PINs must be unique within a test.
     */
    private long addEmployee(String pin, long managerId) throws Exception {
        app.getShareEmployeeRepository().insertEmployee(new Employee("Ann Lee", "E-" + pin, "ann@example.org",
                8, 1, 30, 6, "", pin, managerId));
        return onDisk(() -> app.getEmployeeRepository().getEmployeeByPinCode(pin)).getEmployeeId();
    }

    @Test
    public void checkInThenCheckOutGivesOneClosedRecordAndADayLessTheMinimumBreak() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in the finally block;
        // otherwise the shifted zone would leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is noon now, so check-in and check-out 7 hours later fall on one day
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"));
        // The offset is 12 h minus the ms since UTC midnight: at 09:30 UTC that is 43,200,000 −
        // 34,200,000 = 9,000,000 ms (+2.5 h), so local time is 12:00. Because the remainder lies
        // in [0, 86,400,000), the offset stays within (−12 h, +12 h].
        try {
            long id = addEmployee("1111", 1L);
            AttendanceRecordRepository records = app.getAttendanceRecordRepository();
            // An accepted check-in returns an empty list; a refused one returns the record that is
            // still open.
            assertTrue(onDisk(() -> records.checkInRecord(id, "", 1)).isEmpty());
            Date now = new Date();
            // Seven hours after a noon check-in is 19:00, which is still the same local day.
            Date out = new Date(now.getTime() + 7 * 3600000L);
            assertTrue(onDisk(() -> records.addCheckOutTime(id, out, 0, 1)).isEmpty());

            AppDatabase db = app.getDatabase();
            // From the epoch up to the check-out time covers the whole day, so the one record is
            // found whatever time it was stored with.
            List<AttendanceRecord> day = onDisk(() -> db.attendanceRecordDao().getRecordsAtDateByEmployee(new Date(0), out, id));
            assertEquals(1, day.size());
            // Status 1 is the closed state; an open check-in reads 0, as the refused second
            // check-in below shows.
            assertEquals(1, day.get(0).getStatus());
            assertEquals(out, day.get(0).getTimeOut());
            // 6 h or more worked: the employee's 30 minutes of minimum break are taken off
            List<DayRecord> days = onDisk(() -> db.attendanceRecordDao().getDayRecords(now, now, id, "", true));
            assertEquals(1, days.size());
            // Worked from the stored check-in time, not from now: 7 h is 25,200,000 ms, less
            // 1,800,000 ms of break, leaving 23,400,000 ms (6.5 h).
            assertEquals(out.getTime() - day.get(0).getTimeIn().getTime() - 30 * 60000L, days.get(0).getWorkDuration());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds the time in the default zone, with seconds and milliseconds zero; the month is
     * 0-based, hence the Calendar constants.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    @Test
    public void daysFromTheStartOfOneDayToTheEndOfTheNextGiveOneDayRecordEach() throws Exception {
        long id = addEmployee("7777", 1L);
        AttendanceRecordDao dao = app.getDatabase().attendanceRecordDao();
        onDisk(() -> {
            dao.insert(new AttendanceRecord(at(2024, Calendar.MARCH, 4, 8, 0), at(2024, Calendar.MARCH, 4, 12, 0), 1, 1, 0, id, "", 1));
            dao.insert(new AttendanceRecord(at(2024, Calendar.MARCH, 5, 8, 0), at(2024, Calendar.MARCH, 5, 12, 0), 1, 1, 0, id, "", 1));
            return null;
        });
        // Midnight of 6 March minus 1 ms, so the inclusive end is 5 March 23:59:59.999 and no
        // third day is reached.
        Date to = new Date(at(2024, Calendar.MARCH, 6, 0, 0).getTime() - 1);
        // One record on each of two days gives two day records, one per day.
        assertEquals(2, onDisk(() -> dao.getDayRecords(at(2024, Calendar.MARCH, 4, 0, 0), to, id, "", true)).size());
    }

    @Test
    public void leaveOverTheYearEndSkipsNewYearsDay() throws Exception {
        long id = addEmployee("8888", 1L);
        onDisk(() -> {
            // Start and end are both "01-01", so the holiday covers only New Year's Day.
            app.getHolidayRepository().insert(new Holiday("New Year", "01-01", "01-01"));
            return null;
        });
        List<AttendanceRecord> leave = onDisk(() -> app.getAttendanceRecordRepository().registerLeaveRecords(
                at(2024, Calendar.DECEMBER, 30, 8, 0), at(2025, Calendar.JANUARY, 2, 16, 0), 2, 0, id, "", 1, true, true, false));
        List<Date> days = new ArrayList<>();
        for (AttendanceRecord record : leave) days.add(record.getTimeIn());
        assertEquals(Arrays.asList(at(2024, Calendar.DECEMBER, 30, 8, 0), at(2024, Calendar.DECEMBER, 31, 8, 0),
                at(2025, Calendar.JANUARY, 2, 8, 0)), days);
    }

    @Test
    public void aSecondCheckInWhileOneIsOpenIsRefused() throws Exception {
        long id = addEmployee("2222", 1L);
        AttendanceRecordRepository records = app.getAttendanceRecordRepository();
        assertTrue(onDisk(() -> records.checkInRecord(id, "", 1)).isEmpty());
        // The refusal returns the open record itself, with status 0.
        List<AttendanceRecord> again = onDisk(() -> records.checkInRecord(id, "", 1));
        assertEquals(1, again.size());
        assertEquals(0, again.get(0).getStatus());
        // The widest possible range still holds one record, so the refused check-in stored
        // nothing.
        assertEquals(1, onDisk(() -> app.getDatabase().attendanceRecordDao()
                .getRecordsAtDateByEmployee(new Date(0), new Date(Long.MAX_VALUE), id)).size());
    }

    @Test
    public void aPinIsUniqueExceptForItsOwnEmployee() throws Exception {
        long id = addEmployee("3333", 1L);
        ShareEmployeeRepository employees = app.getShareEmployeeRepository();
        // -99999 matches no employee, so any employee holding the PIN makes it not unique.
        assertFalse(onDisk(() -> employees.isPinUnique("3333", -99999L)));
        // The PIN's own holder is excluded, so keeping an unchanged PIN while editing passes.
        assertTrue(onDisk(() -> employees.isPinUnique("3333", id)));
        assertTrue(onDisk(() -> employees.isPinUnique("4444", -99999L)));
    }

    @Test
    public void aProjectSavedWithItsTeamIsFoundByEmployee() throws Exception {
        long id = addEmployee("5555", 1L);
        ProjectWithEmployees project = new ProjectWithEmployees();
        project.project = new Project("Bridge");
        project.employeeList = new ArrayList<>(Arrays.asList(onDisk(() -> app.getEmployeeRepository().getEmployeeByPinCode("5555"))));
        ShareProjectWithEmployeesRepository projects = app.getShareProjectWithEmployeesRepository();
        // The reads that follow run through onDisk, after any work this call queued on the disk
        // executor.
        projects.insertOrUpdateProjectWithEmployees(true, project);

        assertEquals(Arrays.asList("Bridge"), onDisk(() -> app.getProjectWithEmployeesRepository().getProjectNameListByEmployeeId(id)));
        assertFalse(onDisk(() -> projects.isNameUnique("Bridge", -99999L)));
        // Here the saved project's id is read back from project.project after the save, and
        // excluding that id makes its own name count as unique.
        assertTrue(onDisk(() -> projects.isNameUnique("Bridge", project.project.getProjectId())));
    }

    @Test
    public void aHolidayListIsReplacedWhole() throws Exception {
        HolidayRepository holidays = app.getHolidayRepository();
        onDisk(() -> {
            holidays.insert(new Holiday("Old", "01-01", "01-01"));
            return null;
        });
        // The new list replaces the old one; the old "Old" holiday must not remain.
        holidays.updateWholeHolidayList(Arrays.asList(new Holiday("New Year", "01-01", "01-01"), new Holiday("Christmas", "12-24", "12-26")));

        // the repository writes on an executor of its own: wait for the new list
        List<String> names = new ArrayList<>();
        // Polls at most 500 times, about 10 ms apart (roughly 5 s), and stops as soon as two names
        // are read.
        for (int i = 0; i < 500 && names.size() != 2; i++) {
            Thread.sleep(10);
            names.clear();
            for (Holiday h : onDisk(() -> app.getDatabase().attendanceRecordDao().getHolidaysAsync())) names.add(h.getName());
        }
        // The order checked is the order the DAO returns, which matches the insertion order here.
        assertEquals(Arrays.asList("New Year", "Christmas"), names);
    }

    @Test
    public void theFirstUserSignsUpOnceAndLogsInWithTheTypedAndTheResetPassword() throws Exception {
        LoginViewModel model = new LoginViewModel.LoginViewModelFactory(app).create(LoginViewModel.class);
        // Each step runs the disk executor empty with onDisk(() -> null) and then idles the main
        // looper, so the posted LoginResult has reached the LiveData before it is read.
        model.signUp(0, "admin", "admin@example.org", "secret1", "Admin");
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(model.getLoginResult().getValue().getSuccess());
        // On emptied tables the first user stored gets id 1.
        assertEquals(1L, model.getLoginResult().getValue().getSuccess().getUserId());

        model.signUp(0, "other", "other@example.org", "secret2", "Other");
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first user may sign up; a second sign-up is refused with sign_up_user_exist.
        assertEquals(Integer.valueOf(R.string.sign_up_user_exist), model.getLoginResult().getValue().getError());

        model.login("admin", "secret1");
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Admin", model.getLoginResult().getValue().getSuccess().getDisplayName());

        onDisk(() -> {
            // Run on the disk executor because Room refuses the main thread; blockingAwait waits
            // until the Completable finishes.
            model.setNewPassword("newpass1", 1L).blockingAwait();
            return null;
        });
        model.login("admin", "newpass1");
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(model.getLoginResult().getValue().getSuccess());
        // The stored password is compared as plain text with the one set.
        assertEquals("newpass1", onDisk(() -> app.getShareUserRepository().loadUser("admin")).getPassword());
    }

    @Test
    public void deletingAManagerHandsHisEmployeesBack() throws Exception {
        ShareUserRepository users = app.getShareUserRepository();
        users.insertUser(new User(0, "admin", "admin@example.org", "secret1", "Admin"));
        users.insertUser(new User(1, "boss", "boss@example.org", "secret2", "Boss"));
        User boss = onDisk(() -> users.loadUser("boss"));
        // The employee is assigned to the manager user, whose generated id follows the admin's.
        addEmployee("6666", boss.getId());

        users.deleteUser(boss);
        Employee employee = onDisk(() -> app.getEmployeeRepository().getEmployeeByPinCode("6666"));
        // Deleting the manager reassigns the employee to manager id 1, the first user stored.
        assertEquals(1L, employee.getManagerId());
        assertNull(onDisk(() -> users.loadUser("boss")));
    }
}
