/*
 * Drives the four QR screens (check-in, check-out, check hours and schedule) under Robolectric.
 * setUp switches the working mode preference to QR code, registers a camera and grants the camera
 * permission, and tearDown calls TestSupport.reset after each test. Each test starts or builds a
 * screen, feeds it a frame through showQr, waits on the views that signal the outcome, and then
 * reads the stored records through records. qrOf hashes the employee's registration code with a
 * chosen minute, so any minutesAgo above zero gives a code the screens are expected to reject.
 * denyOnceThenGrant replays a refused camera request and then an accepted one.
 */
package com.obrolor.atdapplication.work;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static com.obrolor.atdapplication.work.TerminalTestSupport.addEmployee;
import static com.obrolor.atdapplication.work.TerminalTestSupport.addRecord;
import static com.obrolor.atdapplication.work.TerminalTestSupport.dayAt;
import static com.obrolor.atdapplication.work.TerminalTestSupport.startFromTerminal;
import static com.obrolor.atdapplication.work.TerminalTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.base.Utils;
import com.obrolor.atdapplication.camera.CameraSource;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The terminal's jobs in QR code mode, each started from WorkMainActivity. The employee's device shows
 * {"id": employee number, "hash": SHA-256 of registration code and the minute}; Robolectric's front camera
 * hands a preview frame of that code to the detector the screen built.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkQrJobsTest {
    /**
     * Set again in setUp before every test; it is cast to BasicApp so the tests can reach its
     * repository and database.
     */
    private BasicApp app;

    @Before
    public void setUp() {
        app = (BasicApp) RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the QR mode is stored before any screen
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_working_mode", "QR code").commit();
        // Camera id 0 is described as front-facing, so a lookup for a front camera finds it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Granted by default; tests that exercise the request flow deny it again before starting a
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the scan sound: the media player accepts any source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after each test, including one that failed.
        TestSupport.reset();
    }

    @Test
    public void checkInByQrAsksForCameraAndWritesOpenRecord() throws Exception {
        // Denied before start so that the screen asks for the camera while it is being created.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Employee employee = addEmployee("2101");
        CheckInQRActivity activity = startFromTerminal(R.id.buttonIn, CheckInQRActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // After this the camera counts as granted, so the preview can open before a code is shown.
        denyOnceThenGrant(activity);

        // Zero minutes ago hashes the current minute, which the screen is expected to accept.
        showQr(activity, qrOf(employee, 0));
        // Check-in becoming enabled is the sign that the screen accepted the code.
        waitUntil(() -> activity.findViewById(R.id.buttonCheckIn).isEnabled());
        ((Spinner) activity.findViewById(R.id.spinnerProject)).setSelection(1);
        activity.findViewById(R.id.buttonCheckIn).performClick();
        // The screen finishing marks the end of the write, so the toast and the record are read
        // only after it.
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.checkedin_successfullly), ShadowToast.getTextOfLatestToast());
        // Days 0 to 1 span from the start of today to the start of tomorrow.
        List<AttendanceRecord> records = records(employee, 0, 1);
        assertEquals(1, records.size());
        assertEquals(Constant.CHECK_IN_STATUS_OPEN, records.get(0).getStatus());
        // An open record has no check-out time yet.
        assertNull(records.get(0).getTimeOut());
        assertEquals("Site 2101", records.get(0).getProjectName());
        assertEquals(Constant.PUNCH_METHOD_QR, records.get(0).getPinchMethod());
    }

    @Test
    public void staleCodeIsToldAndChecksNobodyIn() throws Exception {
        Employee employee = addEmployee("2102");
        CheckInQRActivity activity = startFromTerminal(R.id.buttonIn, CheckInQRActivity.class);
        showQr(activity, qrOf(employee, 10));
        // The name still appears for a code that is ten minutes old, because the number alone
        // identifies the employee even though the hash does not match.
        waitUntil(() -> employee.getFullName().equals(text(activity, R.id.textViewDetectedPerson)));
        assertEquals(app.getString(R.string.error_not_match), text(activity, R.id.textViewError));
        // View.performClick calls the listener even on a disabled view, so this checks that the
        // screen itself refuses to act without a verified code.
        activity.findViewById(R.id.buttonCheckIn).performClick();
        assertFalse(activity.findViewById(R.id.buttonCheckIn).isEnabled());
        assertFalse(activity.isFinishing());
        assertTrue(records(employee, 0, 1).isEmpty());
    }

    @Test
    public void checkOutAndScheduleByQrClosesRecordAndOpensSchedule() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Employee employee = addEmployee("2201");
        // An open record must already exist so that the check-out has something to close.
        onDisk(() -> app.getAttendanceRecordRepository().checkInRecord(employee.getEmployeeId(), "", 0));
        CheckOutQRActivity activity = startFromTerminal(R.id.buttonOut, CheckOutQRActivity.class);
        denyOnceThenGrant(activity);
        showQr(activity, qrOf(employee, 0));
        // Schedule becoming enabled is the sign that the code was accepted.
        waitUntil(() -> activity.findViewById(R.id.buttonSchedule).isEnabled());
        // Choosing lunch before Schedule is what makes the closed record's break reason lunch.
        activity.findViewById(R.id.buttonLunchBreak).performClick();
        activity.findViewById(R.id.buttonSchedule).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.checkedout_successfully), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity gives the intent the screen started, which must point to the
        // schedule screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleQRActivity.class.getName(), next.getComponent().getClassName());
        AttendanceRecord record = records(employee, 0, 1).get(0);
        assertEquals(Constant.CHECK_IN_STATUS_CLOSE, record.getStatus());
        assertNotNull(record.getTimeOut());
        assertEquals(Constant.BREAK_REASON_LUNCH, record.getBreakReason());
    }

    @Test
    public void staleCodeLeavesCheckOutOffAfterRotation() throws Exception {
        Employee employee = addEmployee("2202");
        // a known employee number with a stale hash
        ActivityController<CheckOutQRActivity> screen = Robolectric.buildActivity(CheckOutQRActivity.class).setup();
        showQr(screen.get(), qrOf(employee, 10));
        // The visible error layout shows that the ten-minute-old code has been processed before
        // the rotation.
        waitUntil(() -> screen.get().findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        // rotated: rebuilt from the saved state, with its restore work let finish
        CheckOutQRActivity rotated = screen.recreate().get();
        onDisk(() -> null);
        // Idling the main looper runs the tasks posted so far before the buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rotated.findViewById(R.id.buttonCheckOut).isEnabled());
        assertFalse(rotated.findViewById(R.id.buttonSchedule).isEnabled());
    }

    @Test
    public void checkHoursByQrShowsTodayWeekAndMonth() throws Exception {
        Employee employee = addEmployee("2301");
        // another day of this week, which starts on Monday
        Calendar otherDay = Calendar.getInstance();
        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves to this
        // week's Monday. On a Sunday, for example, that is six days back.
        otherDay.setFirstDayOfWeek(Calendar.MONDAY);
        otherDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // On a Monday both records would fall on one day, so the other day moves to Tuesday. That
        // Tuesday is still in this week but lies in the future.
        if (dayAt(otherDay, 0).equals(dayAt(Calendar.getInstance(), 0))) {
            otherDay.add(Calendar.DATE, 1);
        }
        // Today runs from 09:00 to 11:00 (2 h), and the other day runs from 09:00 to 12:00 (3 h).
        addRecord(employee, dayAt(Calendar.getInstance(), 9), dayAt(Calendar.getInstance(), 11));
        addRecord(employee, dayAt(otherDay, 9), dayAt(otherDay, 12));

        CheckHoursQRActivity activity = startFromTerminal(R.id.buttonCheckWorkedHours, CheckHoursQRActivity.class);
        // check hours reads only the employee number
        showQr(activity, new JSONObject().put("id", employee.getEmployeeNo()).toString());
        // Both fields must be filled before all five values are read.
        waitUntil(() -> text(activity, R.id.textViewTodayHours).length() > 0
                && text(activity, R.id.textViewMonthHours).length() > 0);
        assertEquals(employee.getFullName(), text(activity, R.id.textViewDetectedPerson));
        assertEquals("09:00", text(activity, R.id.textViewTodayCheckIn));
        assertEquals("11:00", text(activity, R.id.textViewTodayCheckOut));
        assertEquals("02:00", text(activity, R.id.textViewTodayHours));
        // The week total is 2 h today plus 3 h on the other day, which gives 05:00.
        assertEquals("05:00", text(activity, R.id.textViewWeekHours));
        boolean otherDayInMonth = otherDay.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        // The month includes the other day only when that day falls in the current month. For
        // example, if today is the 2nd and this week's Monday was in the previous month, only
        // today's 02:00 counts.
        assertEquals(otherDayInMonth ? "05:00" : "02:00", text(activity, R.id.textViewMonthHours));
    }

    @Test
    public void scheduleLeaveByQrWritesClosedRecord() throws Exception {
        Employee employee = addEmployee("2401");
        // The start of the day two days from today is the date the leave is registered for.
        Calendar day = dayAt(Calendar.getInstance(), 0);
        day.add(Calendar.DATE, 2);
        // A second employee supplies the rejected code between the two valid scans.
        Employee stale = addEmployee("2402");
        ScheduleQRActivity activity = startFromTerminal(R.id.buttonSchedule, ScheduleQRActivity.class);
        showQr(activity, qrOf(employee, 0));
        waitUntil(() -> activity.findViewById(R.id.buttonRegister).isEnabled());
        // a stale code after a valid one disables Register
        activity.findViewById(R.id.buttonTryAgain).performClick();
        // A code five minutes old must be rejected even though a valid code came just before it.
        showQr(activity, qrOf(stale, 5));
        waitUntil(() -> activity.findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        assertFalse(activity.findViewById(R.id.buttonRegister).isEnabled());
        activity.findViewById(R.id.buttonTryAgain).performClick();
        // A fresh valid code turns Register on again.
        showQr(activity, qrOf(employee, 0));
        waitUntil(() -> activity.findViewById(R.id.buttonRegister).isEnabled());
        // suggested: 08:00 to 8 h plus the 30 min break later
        assertEquals("08:00", text(activity, R.id.textViewTimeIn));
        assertEquals("16:30", text(activity, R.id.textViewTimeOut));
        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, the same
        // form the yyyy-M-d pattern below produces.
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE);
        ((TextView) activity.findViewById(R.id.textViewDateFrom)).setText(date);
        ((TextView) activity.findViewById(R.id.textViewDateTo)).setText(date);
        ((SwitchCompat) activity.findViewById(R.id.switchSat)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.switchSun)).setChecked(true);
        activity.findViewById(R.id.buttonVacation).performClick();
        ((Spinner) activity.findViewById(R.id.spinnerProject)).setSelection(1);
        activity.findViewById(R.id.buttonRegister).performClick();
        // The popup window is the sign that registration has finished.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);

        // Days 2 to 3 cover exactly the registered date.
        List<AttendanceRecord> records = records(employee, 2, 3);
        assertEquals(1, records.size());
        AttendanceRecord record = records.get(0);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);
        // The stored times must be the suggested 08:00 and 16:30 on the chosen date.
        assertEquals(date + " 08:00", minute.format(record.getTimeIn()));
        assertEquals(date + " 16:30", minute.format(record.getTimeOut()));
        assertEquals(Constant.CHECK_IN_STATUS_CLOSE, record.getStatus());
        assertEquals(Constant.PRESENCE_REASON_VACATION, record.getPresentReason());
        assertEquals("Site 2401", record.getProjectName());
        assertEquals(Constant.PUNCH_METHOD_QR, record.getPinchMethod());
    }

    /** Camera denied once, so a rationale is due: OK in the screen's dialog asks again, and this time it is granted. */
    private void denyOnceThenGrant(Activity activity) {
        // The request made while the screen started is kept so that a second request can be told
        // apart from it.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // With a rationale due, the screen is expected to explain and offer OK rather than give up
        // after the denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that OK posted, which includes the new permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A different request object proves that the screen asked a second time.
        assertNotSame(first, again);
        // Granted in the shadow before the result is delivered, so any permission check the screen
        // makes on the result sees the grant.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void scheduleByQrKeepsNoUnverifiedEmployeeAndItsPickerThroughRecreation() throws Exception {
        Employee employee = addEmployee("2501");
        Employee stale = addEmployee("2502");
        ActivityController<ScheduleQRActivity> controller = Robolectric.buildActivity(ScheduleQRActivity.class).setup();
        ScheduleQRActivity activity = controller.get();
        showQr(activity, qrOf(employee, 0));
        waitUntil(() -> activity.findViewById(R.id.buttonRegister).isEnabled());
        // a code of nobody after a valid one leaves nobody to register for
        activity.findViewById(R.id.buttonTryAgain).performClick();
        // An unknown id with an empty hash matches no employee.
        showQr(activity, new JSONObject().put("id", "nobody").put("hash", "").toString());
        waitUntil(() -> activity.findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        // The listener runs even on a disabled view, so this shows that the employee verified
        // earlier was dropped.
        activity.findViewById(R.id.buttonRegister).performClick();
        assertEquals(app.getString(R.string.error_uncertain_employee), text(activity, R.id.textViewError));
        // a stale code, then recreation with the time picker open: Register stays off, the picker fills the field
        activity.findViewById(R.id.buttonTryAgain).performClick();
        showQr(activity, qrOf(stale, 5));
        waitUntil(() -> activity.findViewById(R.id.linearLayoutError).getVisibility() == View.VISIBLE);
        // Clicking the time-out field opens the time picker, which stays open through the
        // recreation.
        activity.findViewById(R.id.textViewTimeOut).performClick();
        // controller.recreate rebuilds the screen from its saved state while the picker dialog is
        // open.
        ScheduleQRActivity recreated = controller.recreate().get();
        onDisk(() -> null);
        waitUntil(() -> true);
        assertFalse(recreated.findViewById(R.id.buttonRegister).isEnabled());
        // The latest dialog is expected to be the time picker shown by the recreated screen.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 17:45, and OK must write that time into the recreated screen's
        // field.
        picker.updateTime(17, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("17:45", text(recreated, R.id.textViewTimeOut));
        // No record may exist, since Register was never accepted.
        assertTrue(records(employee, 0, 1).isEmpty());
    }

    @Test
    public void cameraIsAskedAgainAfterDenial() {
        // Set once before the loop and kept for both screens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        for (Class<? extends Activity> screen : Arrays.asList(ScheduleQRActivity.class, CheckHoursQRActivity.class)) {
            // Denied afresh for each screen, because denyOnceThenGrant ends by granting the
            // permission.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertNotNull(shadowOf(activity).getLastRequestedPermission());
            denyOnceThenGrant(activity);
        }
    }

    /** What the employee's device shows: the number and the hash of the registration code and the minute. */
    private static String qrOf(Employee employee, int minutesAgo) throws Exception {
        // The long literal keeps the product in long arithmetic; ten minutes, for example, is
        // 600000 ms earlier. The yyyyMMddHHmm format then cuts the time to the minute.
        Date minute = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        return new JSONObject().put("id", employee.getEmployeeNo()).put("hash", Utils.hashEmployeeCode(
                employee.getRegistrationCode(), new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(minute)))
                .toString();
    }

    /**
     * Holds the code before the screen's camera: the preview's surface comes up, CameraSource opens Robolectric's
     * camera on it, and that camera delivers one NV21 preview frame whose luminance shows the code.
     */
    private static void showQr(Activity activity, String text) throws Exception {
        // The preview container's first child is taken to be the camera's SurfaceView.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        // Robolectric's fake holder only stores the callbacks, so calling surfaceCreated on each
        // one is what starts the preview here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // getDeclaredField looks only at the screen's own class, so each screen must declare
        // mCameraSource itself, not inherit it.
        Field source = activity.getClass().getDeclaredField("mCameraSource");
        source.setAccessible(true);
        Field device = CameraSource.class.getDeclaredField("mCamera");
        device.setAccessible(true);
        // The camera that CameraSource opened is reached through its private field, so the frame
        // goes to the same device the detector listens on.
        Camera camera = (Camera) device.get(source.get(activity));
        // The preview size fixes the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The 400×400 code is drawn from the top-left corner and clipped to the preview, so a
        // preview smaller than 400 in either direction cuts the code off.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full luminance plane plus interleaved chroma at a quarter resolution each.
        // A 640×480 frame, for example, takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luminance bytes are overwritten in the loop that follows.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                // Dark modules get luminance 0 and light ones 255, and everything outside the code
                // is white as well.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Under Robolectric's legacy graphics (native graphics has no Linux Arm library) YuvImage compresses to no
        // bytes, which BitmapFactory keys as ""; the screen's capture of the frame then decodes at the frame's size.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.parse(""), size.width, size.height);
        // Delivers the frame to the preview callback that the camera holds.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The employee's records from the start of the day fromDay days from today to the start of toDay. */
    private List<AttendanceRecord> records(Employee employee, int fromDay, int toDay) throws Exception {
        // Both ends start from the start of today and are shifted by whole days. For example, (2,
        // 3) covers only the day after tomorrow.
        Calendar from = dayAt(Calendar.getInstance(), 0);
        from.add(Calendar.DATE, fromDay);
        Calendar to = dayAt(Calendar.getInstance(), 0);
        to.add(Calendar.DATE, toDay);
        return onDisk(() -> app.getDatabase().attendanceRecordDao()
                .getRecordsAtDateByEmployee(from.getTime(), to.getTime(), employee.getEmployeeId()));
    }
}
