/*
 * Static helpers that write test data through the app's shared repositories, read it back with
 * onDisk, and open terminal screens by clicking on WorkMainActivity. The screen under test is then
 * built from the very intent the terminal produced.
 */
package com.obrolor.atdapplication.work;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

/**
 * What the terminal's PIN and QR tests share: an employee (number "E" + n, PIN n, registration code "REG" + n)
 * with a project of his own, a closed record, and a screen started from WorkMainActivity as the terminal starts it.
 */
final class TerminalTestSupport {

    private TerminalTestSupport() {
    }

    /**
     * Inserts the employee, then reads him back by number so the returned object carries his
     * stored id for records and projects. For example, "1101" gives "Employee 1101" with number
     * "E1101", and a project "Site 1101" whose only member is this employee.
     */
    static Employee addEmployee(String number) {
        BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
        app.getShareEmployeeRepository().insertEmployee(new Employee("Employee " + number, "E" + number,
                number + "@example.com", 8, Constant.STRATEGY_TYPE_DAILY, 30, 6, "REG" + number, number, 0));
        Employee employee = onDisk(() -> app.getEmployeeRepository().getEmployeeByNo("E" + number));
        ProjectWithEmployees project = new ProjectWithEmployees();
        project.project = new Project("Site " + number);
        project.employeeList = Collections.singletonList(employee);
        app.getShareProjectWithEmployeesRepository().insertOrUpdateProjectWithEmployees(true, project);
        return employee;
    }

    static void addRecord(Employee employee, Calendar timeIn, Calendar timeOut) {
        BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
        // The repository's int result must be 0; any other value fails the test at this point
        // rather than later.
        int refused = onDisk(() -> app.getShareRecordRepository().insertOrUpdateRecord(true,
                new AttendanceRecord(timeIn.getTime(), timeOut.getTime(), Constant.CHECK_IN_STATUS_CLOSE,
                        Constant.PRESENCE_REASON_AT_OFFICE, Constant.BREAK_REASON_DAY_LEAVE,
                        employee.getEmployeeId(), "", Constant.PUNCH_METHOD_MANUAL)));
        assertEquals(0, refused);
    }

    static <T extends Activity> T startFromTerminal(int buttonId, Class<T> screen) {
        // The terminal is set up, clicked, and its next started intent is checked for the expected
        // class. That same intent then builds the screen, so any extras the terminal put in it
        // reach the screen.
        WorkMainActivity terminal = Robolectric.buildActivity(WorkMainActivity.class).setup().get();
        terminal.findViewById(buttonId).performClick();
        Intent intent = shadowOf(terminal).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day's midnight plus the given hours. */
    static Calendar dayAt(Calendar day, int hour) {
        // Works on a clone, so the caller's calendar is unchanged. Time is zeroed before hours are
        // added, so dayAt(day, 9) is 09:00 and dayAt(day, 24) is the next midnight, which callers
        // use as the end of a day's range.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.add(Calendar.HOUR_OF_DAY, hour);
        return time;
    }
}
