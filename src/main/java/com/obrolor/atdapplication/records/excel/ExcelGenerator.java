/*
 * Writes a one-month attendance timesheet for one employee as a single-sheet Excel workbook
 * through the JExcelApi (jxl) library, in one of two layouts chosen by mTemplateNo. The
 * constructor only stores its inputs and swaps null record and holiday lists for empty ones.
 * createExcelSheet then hands off to the simple builder or the daily-time builder. Each builder
 * collects the company fields and makes fonts and cell formats through the small get* format
 * factories. It then lays out the header, the day grid, the absence legend and the signature cells
 * at fixed coordinates, filling holidays first and records second so that a record on a holiday
 * can take back the holiday's default hours. Both builders keep a running millisecond total, write
 * and close the workbook, and turn any exception into a false return.
 */
package com.obrolor.atdapplication.records.excel;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.util.RecordUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Every input is kept as a field, so a caller constructs the generator, optionally calls
 * setTemplateNo, and then calls createExcelSheet, which reads these fields without changing any of
 * them.
 */
public class ExcelGenerator {

    /**
     * Marker for ints that hold a template number; with SOURCE retention it is dropped at compile
     * time, so it documents the two constants below but is never checked while the app runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TemplateNo {
    }
    /**
     * Default set by the constructor: one seven-column block per calendar week and one row per
     * weekday.
     */
    public static final int TEMPLATE_SIMPLE = 0;
    /**
     * createExcelSheet sends every value other than TEMPLATE_SIMPLE to the day-per-column layout,
     * not just this one.
     */
    public static final int TEMPLATE_DAILY_TIME = 1;

    /**
     * Read only by createExcelSheet when choosing a builder; the constructor sets it to
     * TEMPLATE_SIMPLE.
     */
    @TemplateNo
    int mTemplateNo;
    /**
     * Destination passed to Workbook.createWorkbook on each build; the write and close calls at
     * the end of a builder complete it.
     */
    File mFile;
    /**
     * May be null; then the name, address and both identifier cells are written as empty strings.
     */
    Company mCompany;
    /**
     * Never null after construction; each record is placed on the sheet only by the day of month
     * of its check-in time.
     */
    List<DayRecord> mRecords;
    String mEmployName;
    String mEmployeeNo;
    /**
     * Compared with Constant.STRATEGY_TYPE_WEEKLY; any other value makes mStrategyHours count as
     * hours per day.
     */
    int mStrategyType;
    int mStrategyHours;
    String mSelectedProjectName;
    /**
     * When true, the toast about a missing strategy is not shown; nothing else in the output
     * depends on it.
     */
    boolean mIsGenAll;
    List<Holiday> mHolidays;
    /**
     * Zero-based month as Calendar.MONTH expects it; every printed month and the sheet name use
     * mEndMonth + 1, so 0 is shown as 1.
     */
    int mEndMonth;
    /**
     * Year given to the calendar that drives the day grid, and passed to RecordUtil.isHoliday with
     * each holiday range.
     */
    int mEndYear;
    /**
     * Used only for the sheet name and the printed year cell; the days themselves follow mEndYear.
     */
    int mStartYear;
    private final Context context;
    /**
     * Taken once from the context; every caption, legend entry and status code string is read from
     * it.
     */
    private final Resources res;

    public ExcelGenerator(Context context,
                          File file,
                          Company company,
                          List<DayRecord> mRecords,
                          String mEmployName,
                          String mEmployeeNo,
                          int mStrategyType,
                          int mStrategyHours,
                          String mSelectedProjectName,
                          boolean mIsGenAll,
                          List<Holiday> mHolidays,
                          int mEndMonth,
                          int mEndYear,
                          int mStartYear) {
        this.context = context;
        this.res = context.getResources();

        this.mFile = file;
        this.mCompany = company;
        // A null list becomes an empty list, so the record and holiday loops in both builders run
        // without null checks and simply add nothing.
        if (mRecords != null) {
            this.mRecords = mRecords;
        } else {
            this.mRecords = new ArrayList<>();
        }
        this.mEmployName = mEmployName;
        this.mEmployeeNo = mEmployeeNo;
        this.mStrategyType = mStrategyType;
        this.mStrategyHours = mStrategyHours;
        this.mSelectedProjectName = mSelectedProjectName;
        this.mIsGenAll = mIsGenAll;
        if (mHolidays != null) {
            this.mHolidays = mHolidays;
        } else {
            this.mHolidays = new ArrayList<>();
        }
        this.mEndMonth = mEndMonth;
        this.mEndYear = mEndYear;
        this.mStartYear = mStartYear;
        // A new generator uses the simple layout until setTemplateNo is called, which has to
        // happen before createExcelSheet to take effect.
        this.mTemplateNo = TEMPLATE_SIMPLE;
    }

    @TemplateNo
    public int getTemplateNo() {
        return mTemplateNo;
    }

    /**
     * Only stores the value; nothing here or in createExcelSheet rejects a number other than the
     * two constants.
     */
    public void setTemplateNo(@TemplateNo int mTemplateNo) {
        this.mTemplateNo = mTemplateNo;
    }

    /**
     * Returns true after the chosen builder has written and closed the workbook, and false when
     * that builder caught an exception at any step; no state is changed either way.
     */
    public boolean createExcelSheet() {
        if (mTemplateNo == TEMPLATE_SIMPLE) {
            return createExcelSheetTemplateSimple();
        } else {
            return createExcelSheetTemplateDailyTime();
        }
    }

    /**
     * Builds the layout with one column per day of month (columns 1 to 31) and five rows per day
     * for status, check-in, check-out, break and hours (rows 10 to 14). Weekend columns are shaded
     * grey and weekday holidays get the default daily hours. Each record then overwrites its day's
     * cells, and the month total is printed under the grid, followed by the absence legend and two
     * signature lines.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean createExcelSheetTemplateDailyTime() {
        // Empty strings are written into the company cells when mCompany is null.
        String companyName = "", companyAddr = "", companyIco = "", companyDico = "";
        if (mCompany != null) {
            companyName = mCompany.getName();
            companyAddr = mCompany.getAddress();
            companyIco = mCompany.getIdentifNr();
            companyDico = mCompany.getVatNr();
        }
        try {
            // Passed to createWorkbook; the locale is fixed here instead of coming from the device
            // settings.
            WorkbookSettings wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("en", "EN"));
            // Sizes are in points; the h fonts are for titles, section headers and the header
            // block, and the p fonts fill the grid and the legend.
            WritableFont h1Font = new WritableFont(WritableFont.ARIAL, 20, WritableFont.BOLD);
            WritableFont h2Font = new WritableFont(WritableFont.ARIAL, 18, WritableFont.BOLD);
            WritableFont h2bFont = new WritableFont(WritableFont.ARIAL, 16, WritableFont.BOLD);
            WritableFont h3bFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD);
            WritableFont h3Font = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD);
            WritableFont p1bFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            WritableFont p1Font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
            WritableFont p2bFont = new WritableFont(WritableFont.ARIAL, 9, WritableFont.BOLD);
            WritableFont p2Font = new WritableFont(WritableFont.ARIAL, 9, WritableFont.NO_BOLD);

            // Each grid and legend format comes from a helper that fixes alignment, grey fill and
            // which edges get a line. The six legend formats are meant to be combined: top, middle
            // and bottom pieces for the name column and for the code column, so that each legend
            // group is drawn as one outlined box.
            WritableCellFormat companyValueCellFormat = new WritableCellFormat(h2bFont);
            WritableCellFormat companyLabelCellFormat = new WritableCellFormat(h3Font);
            WritableCellFormat statusHoursGrayBoldCellFormat = getHoursNoFormat(p1bFont);
            WritableCellFormat statusHoursGrayCellFormat =  getHoursNoFormat(p1Font);
            WritableCellFormat dayDateHeaderCellFormat =  getHoursNoFormat(h3bFont);
            WritableCellFormat hoursFormat =  getHours(p1bFont);
            WritableCellFormat hoursNoBoldFormat =  getHours(p1Font);
            WritableCellFormat statusLabelCellFormat =  getAllBorderThinLeft(h3Font);
            WritableCellFormat holidayHeaderCellFormat =  getTopLeftThinGray(p2Font);
            WritableCellFormat vacationBlockCellFormat =  getLeftThinGray(p2Font);
            WritableCellFormat officeBlockCellFormat =  getBotLeftThinGray(p2Font);
            WritableCellFormat vacationHeaderCellFormat =  getTopRightThinGray(p2bFont);
            WritableCellFormat vacationValuesCellFormat =  getRightThinGray(p2bFont);
            WritableCellFormat officeValueCellFormat =  getBotRightThinGray(p2bFont);
            WritableCellFormat totalHoursLabelCellFormat =  getAllBorderThinLeft(h2bFont);
            WritableCellFormat signatureCellFormat =  getTopThinCentre(h2bFont);

            // The cells added below end up in mFile through the write() call at the end, and
            // close() has to follow it.
            WritableWorkbook workbook = Workbook.createWorkbook(mFile, wbSettings);
            // The sheet name joins the start year and the one-based month; with mEndMonth 2 the
            // part after the dash is 3.
            WritableSheet sheet = workbook.createSheet(mStartYear + " - " + (mEndMonth + 1), 0);

            // jxl measures column widths in characters: one wide column for the row captions, then
            // 31 narrow columns, one per possible day.
            sheet.setColumnView(0, 20);
            for (int i = 1; i < 32; i++) {
                sheet.setColumnView(i, 6);
            }
            // jxl measures row heights in twentieths of a point, so 572 gives the title row 28.6
            // pt, 440 gives 22 pt to the grid rows and 288 gives 14.4 pt to the header and legend
            // rows.
            sheet.setRowView(0, 572);
            sheet.setRowView(1, 360);
            sheet.setRowView(2, 440);
            for (int i = 3; i <= 6; i++) {
                sheet.setRowView(i, 288);
            }
            sheet.setRowView(7, 572);
            sheet.setRowView(8, 480);
            for (int i = 11; i <= 15; i++) {
                sheet.setRowView(i, 440);
            }
            sheet.setRowView(16, 480);
            for (int i = 17; i <= 20; i++) {
                sheet.setRowView(i, 440);
            }
            for (int i = 21; i <= 26; i++) {
                sheet.setRowView(i, 288);
            }
            for (int i = 27; i <= 30; i++) {
                sheet.setRowView(i, 360);
            }
            sheet.setRowView(31, 480);

            // The title spans every used column, from 0 to 31.
            sheet.mergeCells(0, 0, 31, 0);
            sheet.addCell(new Label(0, 0, res.getString(R.string.title_time_sheet), getHeader(h1Font)));
            // Rows 2 to 6 follow one pattern: an employee-side caption merged over columns 1-3,
            // its value over 4-13, a company-side caption over 15-17 and its value over 18-30. Row
            // 6 has a single project value over 4-30. jxl shows only the top-left cell of a merged
            // range, so each label is added at the first column of its range.
            sheet.mergeCells(1, 2, 3, 2);
            sheet.addCell(new Label(1, 2, res.getString(R.string.employee), companyLabelCellFormat));
            sheet.mergeCells(4, 2, 13, 2);
            sheet.addCell(new Label(4, 2, mEmployName, companyValueCellFormat));
            sheet.mergeCells(15, 2, 17, 2);
            sheet.addCell(new Label(15, 2, res.getString(R.string.company), companyLabelCellFormat));
            sheet.mergeCells(18, 2, 30, 2);
            sheet.addCell(new Label(18, 2, companyName, companyValueCellFormat));

            sheet.mergeCells(1, 3, 3, 3);
            sheet.addCell(new Label(1, 3, res.getString(R.string.personal_no), companyLabelCellFormat));
            sheet.mergeCells(4, 3, 13, 3);
            sheet.addCell(new Label(4, 3, mEmployeeNo, companyLabelCellFormat));
            sheet.mergeCells(15, 3, 17, 3);
            sheet.addCell(new Label(15, 3, res.getString(R.string.address), companyLabelCellFormat));
            sheet.mergeCells(18, 3, 30, 3);
            sheet.addCell(new Label(18, 3, companyAddr, companyLabelCellFormat));

            sheet.mergeCells(1, 4, 3, 4);
            sheet.addCell(new Label(1, 4, res.getString(R.string.year), companyLabelCellFormat));
            sheet.mergeCells(4, 4, 13, 4);
            sheet.addCell(new Label(4, 4, String.valueOf(mStartYear), companyLabelCellFormat));
            sheet.mergeCells(15, 4, 17, 4);
            sheet.addCell(new Label(15, 4, res.getString(R.string.ico), companyLabelCellFormat));
            sheet.mergeCells(18, 4, 30, 4);
            sheet.addCell(new Label(18, 4, companyIco, companyLabelCellFormat));

            sheet.mergeCells(1, 5, 3, 5);
            sheet.addCell(new Label(1, 5, res.getString(R.string.month), companyLabelCellFormat));
            sheet.mergeCells(4, 5, 13, 5);
            // One-based month, so mEndMonth 0 is printed as 1.
            sheet.addCell(new Label(4, 5, "" + (mEndMonth + 1), companyLabelCellFormat));
            sheet.mergeCells(15, 5, 17, 5);
            sheet.addCell(new Label(15, 5, res.getString(R.string.dico), companyLabelCellFormat));
            sheet.mergeCells(18, 5, 30, 5);
            sheet.addCell(new Label(18, 5, companyDico, companyLabelCellFormat));

            sheet.mergeCells(1, 6, 3, 6);
            sheet.addCell(new Label(1, 6, res.getString(R.string.project), companyLabelCellFormat));
            sheet.mergeCells(4, 6, 30, 6);
            sheet.addCell(new Label(4, 6, mSelectedProjectName, companyLabelCellFormat));

            sheet.mergeCells(1, 8, 31, 8);
            sheet.addCell(new Label(1, 8, res.getString(R.string.working_hours), getHeader(h2Font)));

            // Day numbers 1 to 31 are printed whatever the month's length; columns past the last
            // day stay as empty bordered cells.
            for (int col = 1; col <= 31; col++) {
                sheet.addCell(new Label(col, 9, "" + col, dayDateHeaderCellFormat));
            }

            // The captions in column 0 fix the meaning of the grid rows that later steps write by
            // number: 10 is status, 11 check-in, 12 check-out, 13 break and 14 worked hours.
            sheet.addCell(new Label(0, 10, res.getString(R.string.status_att), statusLabelCellFormat));
            sheet.addCell(new Label(0, 11, res.getString(R.string.check_in), statusLabelCellFormat));
            sheet.addCell(new Label(0, 12, res.getString(R.string.check_out), statusLabelCellFormat));
            sheet.addCell(new Label(0, 13, res.getString(R.string.break_time), statusLabelCellFormat));
            sheet.addCell(new Label(0, 14, res.getString(R.string.hours), statusLabelCellFormat));

            // The calendar starts at the current instant, and then the month, the year and day 1
            // are set. The weekday of the 1st and the month length are read from it, so month
            // index 1 gives 28 or 29 days depending on mEndYear.
            Calendar c = Calendar.getInstance();
            // 24-hour clock times for the check-in and check-out cells.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
            c.set(Calendar.MONTH, mEndMonth);
            c.set(Calendar.YEAR, mEndYear);
            c.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayOfMonth = c.getTime();
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Compared below with Calendar.SUNDAY and Calendar.SATURDAY, so this value is on
            // Calendar's scale, where Sunday is 1 and Saturday is 7.
            int dayOfFirst = RecordUtil.getDayNumber(firstDayOfMonth);
            // Sets the time of day to 12:00:00.000, so every Date built in the day loop carries
            // that same time instead of the current clock time.
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // Gives every grid cell in rows 10-14 the plain bordered format before the weekend
            // shading. The col - 1 write adds the same empty cell to the previous column again, so
            // the end state is the same as one write per cell.
            for (int row = 10; row <= 14; row++) {
                for (int col = 1; col <= 31; col++) {
                    sheet.addCell(new Label(col, row, "", hoursFormat));
                    if (col > 1) {
                        sheet.addCell(new Label(col - 1, row, "", hoursFormat));
                    }
                }
            }
            // firstDay is the day of month of the first Sunday. For a 1st that falls from Monday
            // to Saturday it is 9 minus that weekday number, and it is 1 when the 1st is itself a
            // Sunday. For example, a month starting on Wednesday (4) gives 5, so the Sundays are
            // in columns 5, 12, 19 and 26.
            int firstDay = 1;
            switch (dayOfFirst) {
                case 7:
                    firstDay = 2;
                    break;
                case 6:
                    firstDay = 3;
                    break;
                case 5:
                    firstDay = 4;
                    break;
                case 4:
                    firstDay = 5;
                    break;
                case 3:
                    firstDay = 6;
                    break;
                case 2:
                    firstDay = 7;
                    break;
            }
            // Shades each Sunday column and the Saturday column just before it, in all five rows.
            // The col > 1 check leaves the caption column 0 alone when the 1st is a Sunday. In the
            // Wednesday example, Saturdays 4, 11, 18 and 25 are greyed along with the Sundays.
            for (int row = 10; row <= 14; row++) {
                for (int col = firstDay; col <= 31; col += 7) {
                    sheet.addCell(new Label(col, row, "", statusHoursGrayBoldCellFormat));
                    if (col > 1) {
                        sheet.addCell(new Label(col - 1, row, "", statusHoursGrayBoldCellFormat));
                    }
                }
            }
            // For example, a weekly strategy of 40 gives 8.0 hours per day and 38 gives 7.6, while
            // a daily strategy keeps mStrategyHours as it is.
            float selectedStrategyHours = mStrategyHours;
            // strategy type 2: weekly hours spread over five working days
            if (mStrategyType == Constant.STRATEGY_TYPE_WEEKLY) {
                selectedStrategyHours = mStrategyHours / 5.0f;
            }
            // This only warns: the sheet is still built, and with zero hours the holidays get no
            // hours cell and add nothing to the total.
            if (selectedStrategyHours == 0 && !mIsGenAll) {
                Toast.makeText(context, res.getString(R.string.error_no_strategy), Toast.LENGTH_LONG).show();
            }
            double strategyHours = selectedStrategyHours;
            // Multiplying and then dividing by 100 leaves the value as it is, so dayHours is the
            // daily target used for holiday credits.
            double dayHours = strategyHours * 100 / 100;
            // durH and durM split the daily target for display. 7.6 gives durH 7, and through 760
            // % 100 = 60 and 60 * 60 / 100 = 36 it gives durM 36, printed as 07:36. Math.round
            // absorbs the float error of 7.6 (about 35.99999 before rounding).
            int durH = (int) dayHours;
            // fractional part of the daily hours converted to minutes
            int durM = (int) Math.round(strategyHours * 100 % 100 * 60 / 100);
            // Running total in milliseconds: holiday credits and record durations are added, and a
            // day's holiday credit is taken off again when a record falls on that day.
            long totalDuration = 0;
            int day;
            // Days of the month that received a holiday mark; the record loop checks it to add the
            // holiday code and reverse the credit.
            List<Integer> absentDates = new ArrayList<>();

            // A red font for break cells whose value is unknown, in a grey-filled version for
            // weekends and a plain version for weekdays.
            WritableFont h3fontNoBoldRed = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false,
                    UnderlineStyle.NO_UNDERLINE, Colour.RED);
            WritableCellFormat statusHoursCellFormatGrayNoBoldRed =  getHoursNoFormat(h3fontNoBoldRed);
            WritableCellFormat statusHoursCellFormatNoBoldRed =  getHours(h3fontNoBoldRed);
            // Holidays are filled before records. Weekends are skipped. Each weekday inside a
            // holiday range gets the holiday code in the status row and, when a daily target
            // exists, that target in the hours row.
            for (day = 1; day <= daysInMonth; day++) {
                c.set(Calendar.DAY_OF_MONTH, day);
                Date date = c.getTime();
                int dayNo = RecordUtil.getDayNumber(date);
                if (dayNo == Calendar.SUNDAY || dayNo == Calendar.SATURDAY) {
                    continue;
                }

                for (Holiday holiday : mHolidays) {
                    // Each Holiday entry is tested against this date on its own, with its from and
                    // to values and mEndYear.
                    if (RecordUtil.isHoliday(date, holiday.getFrom(), holiday.getTo(), mEndYear)) {
                        sheet.addCell(new Label(day, 10, res.getString(R.string.holiday_sort), hoursFormat));
                        absentDates.add(day);
                        if (strategyHours > 0) {
                            sheet.addCell(
                                    new Label(day, 14,
                                            String.format(Locale.US, "%02d:%02d", durH, durM), hoursNoBoldFormat));
                            // dayHours * 60 * 60000 converts hours to milliseconds, so 8 hours
                            // adds 28,800,000. The compound assignment narrows the double result
                            // back to long.
                            totalDuration += dayHours * 60 * 60000;
                        }
                    }
                }
            }

            // Each record overwrites the cells of its day column with its own status, check-in,
            // check-out, break and hours, and adds its duration to the total.
            for (int i = 0; i < mRecords.size(); i++) {
                long durInMilliS = mRecords.get(i).getWorkDuration();
                // Formats the worked milliseconds as hours:minutes. For example, 30,600,000 ms is
                // 8 h, and 510 - 480 = 30 min, giving 08:30; seconds are dropped, and %02d does
                // not cut off hours above 99.
                String duration = String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(durInMilliS),
                        TimeUnit.MILLISECONDS.toMinutes(durInMilliS) -
                                TimeUnit.MILLISECONDS.toHours(durInMilliS) * 60);

                Date timeIn = mRecords.get(i).getMinTimeIn();
                Date timeOut = mRecords.get(i).getMaxTimeOut();
                int breakM = mRecords.get(i).getBreakMinutes();

                // A record without a check-out leaves that cell empty. timeIn is formatted without
                // such a check and is also used below to pick the day.
                String outStr = "";
                String inStr = formatter.format(timeIn);
                if (timeOut != null) {
                    outStr = formatter.format(timeOut);
                }
                // Stays "???" when the break equals Constant.INVALID_BREAK_TIME, and that case is
                // also drawn in the red font below.
                String breaks = "???";
                if (breakM != Constant.INVALID_BREAK_TIME) {
                    breaks = String.format(Locale.US, "%02d:%02d", breakM / 60, breakM % 60);
                }

                // Reuses the shared calendar; only the day of month is read back, and that value
                // is the column of this record.
                c.setTime(timeIn);
                int day1 = c.get(Calendar.DAY_OF_MONTH);

                int dayNo = RecordUtil.getDayNumber(timeIn);
                List<Integer> presentReasons = mRecords.get(i).getPresentReasons();
                // Joins the short codes of all presence reasons, with one slash between codes. For
                // example, two reasons give their two codes separated by a single "/", and an
                // empty list leaves the status cell empty unless the holiday code follows.
                StringBuilder statusToDay = new StringBuilder();
                for (int presentReason : presentReasons) {
                    if (statusToDay.length() != 0) {
                        statusToDay.append("/");
                    }
                    statusToDay.append(getReasonAbbreviation(presentReason));
                }
                // A record on a marked holiday gets the holiday code appended, and the holiday's
                // default hours are taken off the total. That day then counts only the recorded
                // time: an 8 h credit of 28,800,000 ms goes out and the record's 30,600,000 ms
                // comes in.
                if (absentDates.contains(day1)) {
                    if (statusToDay.length() != 0) {
                        statusToDay.append("/");
                    }
                    statusToDay.append(getReasonAbbreviation(Constant.PRESENCE_REASON_HOLIDAY));
                    if (strategyHours > 0) {
                        totalDuration -= dayHours * 60 * 60000;
                    }
                }
                // Weekend work keeps the grey formats so the shading of the column survives, while
                // weekday work uses the white ones.
                if (dayNo == Calendar.SUNDAY || dayNo == Calendar.SATURDAY) {
                    sheet.addCell(new Label(day1, 10, statusToDay.toString(), statusHoursGrayBoldCellFormat));
                    sheet.addCell(new Label(day1, 11, inStr, statusHoursGrayCellFormat));
                    sheet.addCell(new Label(day1, 12, outStr, statusHoursGrayCellFormat));
                    if (breakM == Constant.INVALID_BREAK_TIME) {
                        sheet.addCell(new Label(day1, 13, breaks, statusHoursCellFormatGrayNoBoldRed));
                    } else {
                        sheet.addCell(new Label(day1, 13, breaks, statusHoursGrayCellFormat));
                    }
                    sheet.addCell(new Label(day1, 14, duration, statusHoursGrayCellFormat));
                } else {
                    sheet.addCell(new Label(day1, 10, statusToDay.toString(), hoursFormat));
                    sheet.addCell(new Label(day1, 11, inStr, hoursNoBoldFormat));
                    sheet.addCell(new Label(day1, 12, outStr, hoursNoBoldFormat));
                    if (breakM == Constant.INVALID_BREAK_TIME) {
                        sheet.addCell(new Label(day1, 13, breaks, statusHoursCellFormatNoBoldRed));
                    } else {
                        sheet.addCell(new Label(day1, 13, breaks, hoursNoBoldFormat));
                    }
                    sheet.addCell(new Label(day1, 14, duration, hoursNoBoldFormat));
                }
                totalDuration += durInMilliS;
            }
            // Turns the total into hours with one decimal place. For example, 45,000,000 ms is 12
            // h, and 750 - 720 = 30 min, giving 12 + 30 / 60 = 12.5; leftover seconds are not
            // counted.
            long hours = TimeUnit.MILLISECONDS.toHours(totalDuration);
            long mins = TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                    TimeUnit.MILLISECONDS.toHours(totalDuration) * 60;
            String totalHours = String.format(Locale.US, "%.1f", hours + mins / 60f);

            // The total sits under the grid on the right: the caption over columns 26-29 and the
            // value over 30-31, both left-aligned with thin borders.
            sheet.mergeCells(26, 16, 29, 16);
            sheet.addCell(new Label(26, 16, res.getString(R.string.total_hours), totalHoursLabelCellFormat));
            sheet.mergeCells(30, 16, 31, 16);
            sheet.addCell(new Label(30, 16, totalHours, totalHoursLabelCellFormat));

            // The absence legend has five column groups. Each row of a group is a merged name cell
            // next to a one-column code cell, and the corner and edge formats outline each group
            // as a box. The third group, starting at column 13, has six rows and ends at row 26,
            // while the others end at row 25.
            sheet.mergeCells(1, 20, 31, 20);
            sheet.addCell(new Label(1, 20, res.getString(R.string.absence), getHeader(h2Font)));

            sheet.mergeCells(1, 21, 5, 21);
            sheet.addCell(new Label(1, 21, res.getString(R.string.holiday), holidayHeaderCellFormat));
            sheet.addCell(new Label(6, 21, res.getString(R.string.holiday_sort), vacationHeaderCellFormat));
            sheet.mergeCells(1, 22, 5, 22);
            sheet.addCell(new Label(1, 22, res.getString(R.string.vacation), vacationBlockCellFormat));
            sheet.addCell(new Label(6, 22, res.getString(R.string.vacation_sort), vacationValuesCellFormat));
            sheet.mergeCells(1, 23, 5, 23);
            sheet.addCell(new Label(1, 23, res.getString(R.string.downtime), vacationBlockCellFormat));
            sheet.addCell(new Label(6, 23, res.getString(R.string.downtime_sort), vacationValuesCellFormat));
            sheet.mergeCells(1, 24, 5, 24);
            sheet.addCell(new Label(1, 24, res.getString(R.string.business_trip), vacationBlockCellFormat));
            sheet.addCell(new Label(6, 24, res.getString(R.string.business_trip_sort), vacationValuesCellFormat));
            sheet.mergeCells(1, 25, 5, 25);
            sheet.addCell(new Label(1, 25, res.getString(R.string.home_office), officeBlockCellFormat));
            sheet.addCell(new Label(6, 25, res.getString(R.string.home_office_sort), officeValueCellFormat));

            sheet.mergeCells(7, 21, 11, 21);
            sheet.addCell(new Label(7, 21, res.getString(R.string.non_paid_leave), holidayHeaderCellFormat));
            sheet.addCell(new Label(12, 21, res.getString(R.string.non_paid_leave_sort), vacationHeaderCellFormat));
            sheet.mergeCells(7, 22, 11, 22);
            sheet.addCell(new Label(7, 22, res.getString(R.string.paid_leave), vacationBlockCellFormat));
            sheet.addCell(new Label(12, 22, res.getString(R.string.paid_leave_sort), vacationValuesCellFormat));
            sheet.mergeCells(7, 23, 11, 23);
            sheet.addCell(new Label(7, 23, res.getString(R.string.non_excused_absence), vacationBlockCellFormat));
            sheet.addCell(new Label(12, 23, res.getString(R.string.non_excused_absence_sort), vacationValuesCellFormat));
            sheet.mergeCells(7, 24, 11, 24);
            sheet.addCell(new Label(7, 24, res.getString(R.string.doctor), vacationBlockCellFormat));
            sheet.addCell(new Label(12, 24, res.getString(R.string.doctor_sort), vacationValuesCellFormat));
            sheet.mergeCells(7, 25, 11, 25);
            sheet.addCell(new Label(7, 25, res.getString(R.string.parental_leave), officeBlockCellFormat));
            sheet.addCell(new Label(12, 25, res.getString(R.string.parental_leave_sort), officeValueCellFormat));

            sheet.mergeCells(13, 21, 17, 21);
            sheet.addCell(new Label(13, 21, res.getString(R.string.illness), holidayHeaderCellFormat));
            sheet.addCell(new Label(18, 21, res.getString(R.string.illness_sort), vacationHeaderCellFormat));
            sheet.mergeCells(13, 22, 17, 22);
            sheet.addCell(new Label(13, 22, res.getString(R.string.illness_employer), vacationBlockCellFormat));
            sheet.addCell(new Label(18, 22, res.getString(R.string.illness_employer_sort), vacationValuesCellFormat));
            sheet.mergeCells(13, 23, 17, 23);
            sheet.addCell(new Label(13, 23, res.getString(R.string.illness_by_employee), vacationBlockCellFormat));
            sheet.addCell(new Label(18, 23, res.getString(R.string.illness_by_employee_sort), vacationValuesCellFormat));
            sheet.mergeCells(13, 24, 17, 24);
            sheet.addCell(new Label(13, 24, res.getString(R.string.illness_by_work), vacationBlockCellFormat));
            sheet.addCell(new Label(18, 24, res.getString(R.string.illness_by_work_sort), vacationValuesCellFormat));
            sheet.mergeCells(13, 25, 17, 25);
            sheet.addCell(new Label(13, 25, res.getString(R.string.illness_by_occupation), vacationBlockCellFormat));
            sheet.addCell(new Label(18, 25, res.getString(R.string.illness_by_occupation_sort), vacationValuesCellFormat));
            sheet.mergeCells(13, 26, 17, 26);
            sheet.addCell(new Label(13, 26, res.getString(R.string.at_office), officeBlockCellFormat));
            sheet.addCell(new Label(18, 26, res.getString(R.string.at_office_sort), officeValueCellFormat));

            sheet.mergeCells(19, 21, 23, 21);
            sheet.addCell(new Label(19, 21, res.getString(R.string.quarantine), holidayHeaderCellFormat));
            sheet.addCell(new Label(24, 21, res.getString(R.string.quarantine_sort), vacationHeaderCellFormat));
            sheet.mergeCells(19, 22, 23, 22);
            sheet.addCell(new Label(19, 22, res.getString(R.string.nursing), vacationBlockCellFormat));
            sheet.addCell(new Label(24, 22, res.getString(R.string.nursing_sort), vacationValuesCellFormat));
            sheet.mergeCells(19, 23, 23, 23);
            sheet.addCell(new Label(19, 23, res.getString(R.string.long_term_nursing), vacationBlockCellFormat));
            sheet.addCell(new Label(24, 23, res.getString(R.string.long_term_nursing_sort), vacationValuesCellFormat));
            sheet.mergeCells(19, 24, 23, 24);
            sheet.addCell(new Label(19, 24, res.getString(R.string.nursing_solitary), vacationBlockCellFormat));
            sheet.addCell(new Label(24, 24, res.getString(R.string.nursing_solitary_sort), vacationValuesCellFormat));
            sheet.mergeCells(19, 25, 23, 25);
            sheet.addCell(new Label(19, 25, res.getString(R.string.nursing_school_facilities), officeBlockCellFormat));
            sheet.addCell(new Label(24, 25, res.getString(R.string.nursing_school_facilities_sort), officeValueCellFormat));

            sheet.mergeCells(25, 21, 30, 21);
            sheet.addCell(new Label(25, 21, res.getString(R.string.maternity_leave), holidayHeaderCellFormat));
            sheet.addCell(new Label(31, 21, res.getString(R.string.maternity_leave_sort), vacationHeaderCellFormat));
            sheet.mergeCells(25, 22, 30, 22);
            sheet.addCell(new Label(25, 22, res.getString(R.string.maternity_leave_parental), vacationBlockCellFormat));
            sheet.addCell(new Label(31, 22, res.getString(R.string.maternity_leave_parental_sort), vacationValuesCellFormat));
            sheet.mergeCells(25, 23, 30, 23);
            sheet.addCell(new Label(25, 23, res.getString(R.string.father_parenting_leave), vacationBlockCellFormat));
            sheet.addCell(new Label(31, 23, res.getString(R.string.father_parenting_leave_sort), vacationValuesCellFormat));
            sheet.mergeCells(25, 24, 30, 24);
            sheet.addCell(new Label(25, 24, res.getString(R.string.parental_pos_care), vacationBlockCellFormat));
            sheet.addCell(new Label(31, 24, res.getString(R.string.parental_pos_care_sort), vacationValuesCellFormat));
            sheet.mergeCells(25, 25, 30, 25);
            sheet.addCell(new Label(25, 25, res.getString(R.string.military_training), officeBlockCellFormat));
            sheet.addCell(new Label(31, 25, res.getString(R.string.military_training_sort), officeValueCellFormat));

            // Two signature captions under a thin top line, the employee's on the left over
            // columns 1-9 and the approval on the right over 21-29.
            sheet.mergeCells(1, 31, 9, 31);
            sheet.addCell(new Label(1, 31, res.getString(R.string.employee_signature), signatureCellFormat));
            sheet.mergeCells(21, 31, 29, 31);
            sheet.addCell(new Label(21, 31, res.getString(R.string.approved), signatureCellFormat));

            // write() has to come before close(). Any exception thrown anywhere in the try block
            // skips these calls, prints its stack trace and becomes a false return.
            workbook.write();
            workbook.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a layout with one seven-column block per calendar week (six blocks starting at column
     * 3) and one row per weekday, from Monday in row 11 to Sunday in row 17. Each day shows its
     * number, its worked hours and its status code. Holidays are filled first and records after
     * them, then come the total, the absence legend, the signature lines and an outer frame.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean createExcelSheetTemplateSimple() {
        String companyName = "", companyAddr = "", companyIco = "", companyDico = "";
        if (mCompany != null) {
            companyName = mCompany.getName();
            companyAddr = mCompany.getAddress();
            companyIco = mCompany.getIdentifNr();
            companyDico = mCompany.getVatNr();
        }
        WorkbookSettings wbSettings;
        try {
            wbSettings = new WorkbookSettings();
            wbSettings.setLocale(new Locale("en", "EN"));
            // Sizes are in points: 16 for the title, 12 for section headers and names, 11 for the
            // grid, 8 for the legend.
            WritableFont h1Font = new WritableFont(WritableFont.ARIAL, 16, WritableFont.BOLD);
            WritableFont h2Font = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD);
            WritableFont h3Font = new WritableFont(WritableFont.ARIAL, 11);

            // Grey for the day-number cells, white for the hours and status cells, and the three
            // single-edge formats draw the legend edges and the outer frame.
            WritableCellFormat statusHoursGrayCellFormat = getHoursNoFormat(h3Font);
            WritableCellFormat statusHoursCellFormat = getHours(h3Font);
            WritableCellFormat borderLeftFormat = getLeftBorder(h3Font);
            WritableCellFormat borderTopFormat = getTopBorder(h3Font);
            WritableCellFormat borderBottomFormat = getBottomBorder(h3Font);
            WritableFont h5FontTiny = new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD);
            WritableCellFormat listDetailsFormatLetter = getListLetter(h5FontTiny);
            WritableFont h5FontTinyNoBold = new WritableFont(WritableFont.ARIAL, 8);
            WritableCellFormat listDetailsFormat = getListDetails(h5FontTinyNoBold);
            // getSignatureBorder later switches this font object to italic, even though it is
            // created as a plain font here.
            WritableFont h3FontTinyNoBoldItalic = new WritableFont(WritableFont.ARIAL, 10);
            WritableCellFormat signatureFormat = getSignatureBorder(h3FontTinyNoBoldItalic);
            WritableFont h2bFont = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD);
            WritableCellFormat companyCellFormat = new WritableCellFormat(h2bFont);

            WritableWorkbook workbook = Workbook.createWorkbook(mFile, wbSettings);
            WritableSheet sheet = workbook.createSheet(mStartYear + " - " + (mEndMonth + 1), 0);

            // 48 narrow columns of width 3 form the grid; the week blocks, the legend and the
            // frame all address them by fixed index.
            for (int i = 0; i < 48; i++) {
                sheet.setColumnView(i, 3);
            }

            // Rows 1-19 are 352 twentieths of a point (17.6 pt) high and the title row is 360 (18
            // pt).
            for (int i = 1; i < 20; i++) {
                sheet.setRowView(i, 352);
            }
            sheet.setRowView(0, 360);

            // The title spans columns 0-47, the whole width inside the frame.
            sheet.mergeCells(0, 0, 47, 0);
            sheet.addCell(new Label(0, 0, res.getString(R.string.title_time_sheet), getHeader(h1Font)));

            sheet.mergeCells(6, 2, 10, 2);
            // Captions use jxl's default cell format; only the employee and company names get the
            // bold companyCellFormat.
            sheet.addCell(new Label(6, 2, res.getString(R.string.employee)));
            sheet.mergeCells(11, 2, 19, 2);
            sheet.addCell(new Label(11, 2, mEmployName, companyCellFormat));

            sheet.mergeCells(24, 2, 28, 2);
            sheet.addCell(new Label(24, 2, res.getString(R.string.company)));
            sheet.mergeCells(29, 2, 41, 2);
            sheet.addCell(new Label(29, 2, companyName, companyCellFormat));

            sheet.mergeCells(6, 3, 10, 3);
            sheet.addCell(new Label(6, 3, res.getString(R.string.personal_no)));
            sheet.mergeCells(11, 3, 19, 3);
            sheet.addCell(new Label(11, 3, mEmployeeNo));

            sheet.mergeCells(24, 3, 28, 3);
            sheet.addCell(new Label(24, 3, res.getString(R.string.address)));
            sheet.mergeCells(29, 3, 41, 3);
            sheet.addCell(new Label(29, 3, companyAddr));

            sheet.mergeCells(6, 4, 10, 4);
            sheet.addCell(new Label(6, 4, res.getString(R.string.year)));
            sheet.mergeCells(11, 4, 19, 4);
            sheet.addCell(new Label(11, 4, String.valueOf(mStartYear)));

            sheet.mergeCells(24, 4, 28, 4);
            sheet.addCell(new Label(24, 4, res.getString(R.string.ico)));
            sheet.mergeCells(29, 4, 41, 4);
            sheet.addCell(new Label(29, 4, companyIco));

            sheet.mergeCells(6, 5, 10, 5);
            sheet.addCell(new Label(6, 5, res.getString(R.string.month)));
            sheet.mergeCells(11, 5, 19, 5);
            sheet.addCell(new Label(11, 5, "" + (mEndMonth + 1)));

            sheet.mergeCells(24, 5, 28, 5);
            sheet.addCell(new Label(24, 5, res.getString(R.string.dico)));
            sheet.mergeCells(29, 5, 41, 5);
            sheet.addCell(new Label(29, 5, companyDico));

            sheet.mergeCells(6, 6, 10, 6);
            sheet.addCell(new Label(6, 6, res.getString(R.string.project)));
            sheet.mergeCells(11, 6, 41, 6);
            sheet.addCell(new Label(11, 6, mSelectedProjectName));

            // The section header spans columns 3-44, the exact width of the six week blocks.
            sheet.mergeCells(3, 10, 44, 10);
            sheet.addCell(new Label(3, 10, res.getString(R.string.working_hours), getHeader(h2Font)));

            // Draws the empty grid over rows 11 to 17 (7 + 10). Each of the six week blocks starts
            // at cc = 3, 10, 17, 24, 31 or 38 and has a grey day-number cell at cc, a merged hours
            // cell over cc+1..cc+3 and a merged status cell over cc+4..cc+6, so the last block
            // ends at column 44.
            for (int row = 11; row <= 7 + 10; row++) {
                for (int col = 1; col <= 6; col++) {
                    int cc = (col - 1) * 7 + 3;
                    sheet.addCell(new Label(cc, row, "", statusHoursGrayCellFormat));
                    sheet.mergeCells(cc + 1, row, cc + 3, row);
                    sheet.addCell(new Label(cc + 1, row, "", statusHoursCellFormat));
                    sheet.mergeCells(cc + 4, row, cc + 6, row);
                    sheet.addCell(new Label(cc + 4, row, "", statusHoursCellFormat));
                }
            }

            // Same calendar setup as the daily-time layout: the month and year from the fields,
            // day 1 for the first weekday and the month length, then noon for every later date.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, mEndMonth);
            c.set(Calendar.YEAR, mEndYear);
            c.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayOfMonth = c.getTime();
            int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            int dayOfFirst = RecordUtil.getDayNumber(firstDayOfMonth);
            // Moves the weekday from Calendar's Sunday=1..Saturday=7 scale to Monday=1..Sunday=7.
            // Monday 2 gives (2 + 5) % 7 + 1 = 1, Saturday 7 gives 6 and Sunday 1 gives 7.
            dayOfFirst = (dayOfFirst + 5) % 7 + 1;
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            float selectedStrategyHours = mStrategyHours;
            // strategy type 2: weekly hours spread over five working days
            if (mStrategyType == Constant.STRATEGY_TYPE_WEEKLY) {
                selectedStrategyHours = mStrategyHours / 5.0f;
            }
            if (selectedStrategyHours == 0 && !mIsGenAll) {
                Toast.makeText(context, res.getString(R.string.error_no_strategy), Toast.LENGTH_LONG).show();
            }
            double strategyHours = selectedStrategyHours;
            double dayHours = strategyHours * 100 / 100;
            int durH = (int) dayHours;
            // fractional part of the daily hours converted to minutes
            int durM = (int) Math.round(strategyHours * 100 % 100 * 60 / 100);
            // Running millisecond total, kept as in the daily-time layout: holiday credits in,
            // credits out again on worked holidays, record durations in.
            long totalDuration = 0;
            int day;
            List<Integer> absentDates = new ArrayList<>();

            for (day = 1; day <= daysInMonth; day++) {
                // The week block of a day: (day + dayOfFirst - 2) / 7 counts weeks that start on
                // Monday, from 0, and * 7 + 3 gives the block's first column. For a month starting
                // on Wednesday (dayOfFirst 3), days 1 to 5 land in block 0 at column 3, and day 6,
                // a Monday, gives 7 / 7 = 1, column 10. A 31-day month starting on Sunday reaches
                // (31 + 5) / 7 = 5, column 38, the last block.
                int pos0 = (day + (dayOfFirst - 2)) / 7;
                pos0 = pos0 * 7 + 3;
                c.set(Calendar.DAY_OF_MONTH, day);
                Date date = c.getTime();
                int dayNo = RecordUtil.getDayNumber(date);
                // offset is the weekday on the Monday=1..Sunday=7 scale, so row 10 + offset puts
                // Monday in row 11 and Sunday in row 17.
                int offset = (dayNo + 5) % 7 + 1;
                // Day numbers are written for weekend days as well, before the weekend check skips
                // the holiday test.
                sheet.addCell(new Label(pos0, 10 + offset, String.valueOf(day), statusHoursGrayCellFormat));
                if (dayNo == Calendar.SUNDAY || dayNo == Calendar.SATURDAY) {
                    continue;
                }

                for (Holiday holiday : mHolidays) {
                    if (RecordUtil.isHoliday(date, holiday.getFrom(), holiday.getTo(), mEndYear)) {
                        // The holiday code goes into the status cell at pos0 + 4 and the daily
                        // target into the hours cell at pos0 + 1, the same cell pair a record on
                        // that day writes into later.
                        sheet.addCell(new Label(pos0 + 4, 10 + offset, res.getString(R.string.holiday_sort), statusHoursCellFormat));
                        absentDates.add(day);
                        if (strategyHours > 0) {
                            sheet.addCell(
                                    new Label(pos0 + 1, 10 + offset,
                                            String.format(Locale.US, "%02d:%02d", durH, durM), statusHoursCellFormat));
                            totalDuration += dayHours * 60 * 60000;
                        }
                    }
                }
            }

            // Each record recomputes its block column and weekday row from its check-in date, as
            // the day loop does, so its hours and status replace any holiday values in that cell
            // pair. Check-in, check-out and break times are not shown in this layout.
            for (int i = 0; i < mRecords.size(); i++) {
                long durInMilliS = mRecords.get(i).getWorkDuration();
                // Worked time as hours:minutes, e.g. 30,600,000 ms gives 08:30, with seconds
                // dropped.
                String duration = String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(durInMilliS),
                        TimeUnit.MILLISECONDS.toMinutes(durInMilliS) -
                                TimeUnit.MILLISECONDS.toHours(durInMilliS) * 60);

                Date timeIn = mRecords.get(i).getMinTimeIn();

                c.setTime(timeIn);
                int day1 = c.get(Calendar.DAY_OF_MONTH);

                int dayNo = RecordUtil.getDayNumber(timeIn);
                int offset = (dayNo + 5) % 7 + 1;
                int pos0 = (day1 + (dayOfFirst - 2)) / 7;
                pos0 = pos0 * 7 + 3;
                sheet.addCell(new Label(pos0 + 1, 10 + offset, duration, statusHoursCellFormat));
                List<Integer> presentReasons = mRecords.get(i).getPresentReasons();
                // Reason codes joined with "/" as in the daily-time layout, with the holiday code
                // added on marked holidays, whose default hours then leave the total.
                StringBuilder statusToDay = new StringBuilder();
                for (int presentReason : presentReasons) {
                    if (statusToDay.length() != 0) {
                        statusToDay.append("/");
                    }
                    statusToDay.append(getReasonAbbreviation(presentReason));
                }
                if (absentDates.contains(day1)) {
                    if (statusToDay.length() != 0) {
                        statusToDay.append("/");
                    }
                    statusToDay.append(getReasonAbbreviation(Constant.PRESENCE_REASON_HOLIDAY));
                    if (strategyHours > 0) {
                        totalDuration -= dayHours * 60 * 60000;
                    }
                }
                sheet.addCell(new Label(pos0 + 4, 10 + offset, statusToDay.toString(), statusHoursCellFormat));
                totalDuration += durInMilliS;
            }
            // Total hours with one decimal, e.g. 45,000,000 ms gives 12.5.
            long hours = TimeUnit.MILLISECONDS.toHours(totalDuration);
            long mins = TimeUnit.MILLISECONDS.toMinutes(totalDuration) -
                    TimeUnit.MILLISECONDS.toHours(totalDuration) * 60;
            String totalHours = String.format(Locale.US, "%.1f", hours + mins / 60f);

            // The total caption and value go in rows 18 and 19, below the Sunday row. They span
            // columns 38-44 under the last week block, with medium borders and grey fill on the
            // caption.
            sheet.mergeCells(38, 10 + 8, 44, 10 + 8);
            sheet.addCell(new Label(38, 10 + 8, res.getString(R.string.total_hours), getTotalHoursLabel(h2Font)));
            sheet.mergeCells(38, 10 + 9, 44, 10 + 9);
            sheet.addCell(new Label(38, 10 + 9, totalHours, getTotalHours(h3Font)));

            // Legend rows 20-28 are made shorter, at 224 twentieths of a point (11.2 pt).
            for (int i = 20; i < 29; i++) {
                sheet.setRowView(i, 224);
            }

            // The legend header spans columns 4-43. Rows 23 to 27 hold five groups, each a
            // six-column name cell and a two-column code cell starting at columns 4, 12, 20, 28
            // and 36. The third group has a sixth row, the at-office entry, in row 28.
            sheet.mergeCells(4, 21 + 1, 43, 21 + 1);
            sheet.addCell(new Label(4, 21 + 1, res.getString(R.string.absence), getHeader(h5FontTiny)));
            sheet.mergeCells(4, 21 + 2, 9, 21 + 2);
            sheet.addCell(new Label(4, 21 + 2, res.getString(R.string.holiday), listDetailsFormat));
            sheet.mergeCells(4, 21 + 3, 9, 21 + 3);
            sheet.addCell(new Label(4, 21 + 3, res.getString(R.string.vacation), listDetailsFormat));
            sheet.mergeCells(4, 21 + 4, 9, 21 + 4);
            sheet.addCell(new Label(4, 21 + 4, res.getString(R.string.downtime), listDetailsFormat));
            sheet.mergeCells(4, 21 + 5, 9, 21 + 5);
            sheet.addCell(new Label(4, 21 + 5, res.getString(R.string.business_trip), listDetailsFormat));
            sheet.mergeCells(4, 21 + 6, 9, 21 + 6);
            sheet.addCell(new Label(4, 21 + 6, res.getString(R.string.home_office), listDetailsFormat));

            sheet.mergeCells(10, 21 + 2, 11, 21 + 2);
            sheet.addCell(new Label(10, 21 + 2, res.getString(R.string.holiday_sort), listDetailsFormatLetter));
            sheet.mergeCells(10, 21 + 3, 11, 21 + 3);
            sheet.addCell(new Label(10, 21 + 3, res.getString(R.string.vacation_sort), listDetailsFormatLetter));
            sheet.mergeCells(10, 21 + 4, 11, 21 + 4);
            sheet.addCell(new Label(10, 21 + 4, res.getString(R.string.downtime_sort), listDetailsFormatLetter));
            sheet.mergeCells(10, 21 + 5, 11, 21 + 5);
            sheet.addCell(new Label(10, 21 + 5, res.getString(R.string.business_trip_sort), listDetailsFormatLetter));
            sheet.mergeCells(10, 21 + 6, 11, 21 + 6);
            sheet.addCell(new Label(10, 21 + 6, res.getString(R.string.home_office_sort), listDetailsFormatLetter));

            sheet.mergeCells(12, 21 + 2, 17, 21 + 2);
            sheet.addCell(new Label(12, 21 + 2, res.getString(R.string.non_paid_leave), listDetailsFormat));
            sheet.mergeCells(12, 21 + 3, 17, 21 + 3);
            sheet.addCell(new Label(12, 21 + 3, res.getString(R.string.paid_leave), listDetailsFormat));
            sheet.mergeCells(12, 21 + 4, 17, 21 + 4);
            sheet.addCell(new Label(12, 21 + 4, res.getString(R.string.non_excused_absence), listDetailsFormat));
            sheet.mergeCells(12, 21 + 5, 17, 21 + 5);
            sheet.addCell(new Label(12, 21 + 5, res.getString(R.string.doctor), listDetailsFormat));
            sheet.mergeCells(12, 21 + 6, 17, 21 + 6);
            sheet.addCell(new Label(12, 21 + 6, res.getString(R.string.parental_leave), listDetailsFormat));

            sheet.mergeCells(18, 21 + 2, 19, 21 + 2);
            sheet.addCell(new Label(18, 21 + 2, res.getString(R.string.non_paid_leave_sort), listDetailsFormatLetter));
            sheet.mergeCells(18, 21 + 3, 19, 21 + 3);
            sheet.addCell(new Label(18, 21 + 3, res.getString(R.string.paid_leave_sort), listDetailsFormatLetter));
            sheet.mergeCells(18, 21 + 4, 19, 21 + 4);
            sheet.addCell(new Label(18, 21 + 4, res.getString(R.string.non_excused_absence_sort), listDetailsFormatLetter));
            sheet.mergeCells(18, 21 + 5, 19, 21 + 5);
            sheet.addCell(new Label(18, 21 + 5, res.getString(R.string.doctor_sort), listDetailsFormatLetter));
            sheet.mergeCells(18, 21 + 6, 19, 21 + 6);
            sheet.addCell(new Label(18, 21 + 6, res.getString(R.string.parental_leave_sort), listDetailsFormatLetter));

            sheet.mergeCells(20, 21 + 2, 25, 21 + 2);
            sheet.addCell(new Label(20, 21 + 2, res.getString(R.string.illness), listDetailsFormat));
            sheet.mergeCells(20, 21 + 3, 25, 21 + 3);
            sheet.addCell(new Label(20, 21 + 3, res.getString(R.string.illness_employer), listDetailsFormat));
            sheet.mergeCells(20, 21 + 4, 25, 21 + 4);
            sheet.addCell(new Label(20, 21 + 4, res.getString(R.string.illness_by_employee), listDetailsFormat));
            sheet.mergeCells(20, 21 + 5, 25, 21 + 5);
            sheet.addCell(new Label(20, 21 + 5, res.getString(R.string.illness_by_work), listDetailsFormat));
            sheet.mergeCells(20, 21 + 6, 25, 21 + 6);
            sheet.addCell(new Label(20, 21 + 6, res.getString(R.string.illness_by_occupation), listDetailsFormat));
            sheet.mergeCells(20, 21 + 7, 25, 21 + 7);
            sheet.addCell(new Label(20, 21 + 7, res.getString(R.string.at_office), listDetailsFormat));

            sheet.mergeCells(26, 21 + 2, 27, 21 + 2);
            sheet.addCell(new Label(26, 21 + 2, res.getString(R.string.illness_sort), listDetailsFormatLetter));
            sheet.mergeCells(26, 21 + 3, 27, 21 + 3);
            sheet.addCell(new Label(26, 21 + 3, res.getString(R.string.illness_employer_sort), listDetailsFormatLetter));
            sheet.mergeCells(26, 21 + 4, 27, 21 + 4);
            sheet.addCell(new Label(26, 21 + 4, res.getString(R.string.illness_by_employee_sort), listDetailsFormatLetter));
            sheet.mergeCells(26, 21 + 5, 27, 21 + 5);
            sheet.addCell(new Label(26, 21 + 5, res.getString(R.string.illness_by_work_sort), listDetailsFormatLetter));
            sheet.mergeCells(26, 21 + 6, 27, 21 + 6);
            sheet.addCell(new Label(26, 21 + 6, res.getString(R.string.illness_by_occupation_sort), listDetailsFormatLetter));
            sheet.mergeCells(26, 21 + 7, 27, 21 + 7);
            sheet.addCell(new Label(26, 21 + 7, res.getString(R.string.at_office_sort), listDetailsFormatLetter));

            sheet.mergeCells(28, 21 + 2, 33, 21 + 2);
            sheet.addCell(new Label(28, 21 + 2, res.getString(R.string.quarantine), listDetailsFormat));
            sheet.mergeCells(28, 21 + 3, 33, 21 + 3);
            sheet.addCell(new Label(28, 21 + 3, res.getString(R.string.nursing), listDetailsFormat));
            sheet.mergeCells(28, 21 + 4, 33, 21 + 4);
            sheet.addCell(new Label(28, 21 + 4, res.getString(R.string.long_term_nursing), listDetailsFormat));
            sheet.mergeCells(28, 21 + 5, 33, 21 + 5);
            sheet.addCell(new Label(28, 21 + 5, res.getString(R.string.nursing_solitary), listDetailsFormat));
            sheet.mergeCells(28, 21 + 6, 33, 21 + 6);
            sheet.addCell(new Label(28, 21 + 6, res.getString(R.string.nursing_school_facilities), listDetailsFormat));

            sheet.mergeCells(34, 21 + 2, 35, 21 + 2);
            sheet.addCell(new Label(34, 21 + 2, res.getString(R.string.quarantine_sort), listDetailsFormatLetter));
            sheet.mergeCells(34, 21 + 3, 35, 21 + 3);
            sheet.addCell(new Label(34, 21 + 3, res.getString(R.string.nursing_sort), listDetailsFormatLetter));
            sheet.mergeCells(34, 21 + 4, 35, 21 + 4);
            sheet.addCell(new Label(34, 21 + 4, res.getString(R.string.long_term_nursing_sort), listDetailsFormatLetter));
            sheet.mergeCells(34, 21 + 5, 35, 21 + 5);
            sheet.addCell(new Label(34, 21 + 5, res.getString(R.string.nursing_solitary_sort), listDetailsFormatLetter));
            sheet.mergeCells(34, 21 + 6, 35, 21 + 6);
            sheet.addCell(new Label(34, 21 + 6, res.getString(R.string.nursing_school_facilities_sort), listDetailsFormatLetter));

            sheet.mergeCells(36, 21 + 2, 41, 21 + 2);
            sheet.addCell(new Label(36, 21 + 2, res.getString(R.string.maternity_leave), listDetailsFormat));
            sheet.mergeCells(36, 21 + 3, 41, 21 + 3);
            sheet.addCell(new Label(36, 21 + 3, res.getString(R.string.maternity_leave_parental), listDetailsFormat));
            sheet.mergeCells(36, 21 + 4, 41, 21 + 4);
            sheet.addCell(new Label(36, 21 + 4, res.getString(R.string.father_parenting_leave), listDetailsFormat));
            sheet.mergeCells(36, 21 + 5, 41, 21 + 5);
            sheet.addCell(new Label(36, 21 + 5, res.getString(R.string.parental_pos_care), listDetailsFormat));
            sheet.mergeCells(36, 21 + 6, 41, 21 + 6);
            sheet.addCell(new Label(36, 21 + 6, res.getString(R.string.military_training), listDetailsFormat));

            sheet.mergeCells(42, 21 + 2, 43, 21 + 2);
            sheet.addCell(new Label(42, 21 + 2, res.getString(R.string.maternity_leave_sort), listDetailsFormatLetter));
            sheet.mergeCells(42, 21 + 3, 43, 21 + 3);
            sheet.addCell(new Label(42, 21 + 3, res.getString(R.string.maternity_leave_parental_sort), listDetailsFormatLetter));
            sheet.mergeCells(42, 21 + 4, 43, 21 + 4);
            sheet.addCell(new Label(42, 21 + 4, res.getString(R.string.father_parenting_leave_sort), listDetailsFormatLetter));
            sheet.mergeCells(42, 21 + 5, 43, 21 + 5);
            sheet.addCell(new Label(42, 21 + 5, res.getString(R.string.parental_pos_care_sort), listDetailsFormatLetter));
            sheet.mergeCells(42, 21 + 6, 43, 21 + 6);
            sheet.addCell(new Label(42, 21 + 6, res.getString(R.string.military_training_sort), listDetailsFormatLetter));

            // Closes the legend's lower edge. A top line runs in row 28 under the first two groups
            // and under the last two, and in row 29 under the six-row third group. The cell at
            // column 28, row 28 has both left and top lines and joins the two levels.
            for (int i = 4; i < 20; i++) {
                sheet.addCell(new Label(i, 21 + 7, "", borderTopFormat));
            }
            for (int i = 20; i < 28; i++) {
                sheet.addCell(new Label(i, 21 + 8, "", borderTopFormat));
            }
            for (int i = 29; i < 44; i++) {
                sheet.addCell(new Label(i, 21 + 7, "", borderTopFormat));
            }
            sheet.addCell(new Label(28, 21 + 7, "", getTwoBorder(h3Font)));

            // A left line in column 44, rows 23-27, closes the right side of the last legend group
            // next to its code cells in 42-43.
            for (int i = 23; i < 28; i++) {
                sheet.addCell(new Label(44, i, "", borderLeftFormat));
            }

            // Rows 29-32 get the grid height again (17.6 pt) for the signature area.
            for (int i = 29; i < 33; i++) {
                sheet.setRowView(i, 352);
            }

            // Signature captions over centred, italic cells with a medium top line: the employee's
            // on the left over columns 5-14 and the approval on the right over 34-42.
            sheet.mergeCells(5, 31, 14, 31);
            sheet.addCell(new Label(5, 31, res.getString(R.string.employee_signature), signatureFormat));
            sheet.mergeCells(34, 31, 42, 31);
            sheet.addCell(new Label(34, 31, res.getString(R.string.approved), signatureFormat));

            // The outer frame: a left line in column 0 for rows 1-33, and one in column 48, just
            // past the last used column 47, for rows 1-32.
            for (int i = 1; i < 34; i++) {
                sheet.addCell(new Label(0, i, "", borderLeftFormat));
            }
            for (int i = 1; i < 33; i++) {
                sheet.addCell(new Label(48, i, "", borderLeftFormat));
            }

            // Row 33 across columns 0-47 gets the getBottomBorder format, which finishes the frame
            // at the bottom.
            for (int i = 0; i < 48; i++) {
                sheet.addCell(new Label(i, 33, "", borderBottomFormat));
            }

            // As in the other builder, write() comes before close(), and an exception anywhere
            // above prints its stack trace and returns false.
            workbook.write();
            workbook.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps a Constant.PRESENCE_REASON_* value to its short code from the string resources. These
     * are the same codes the legend prints, so a status cell can be read against the legend. Both
     * builders use it to build status cells one reason at a time.
     */
    private String getReasonAbbreviation(int reason) {
        switch (reason) {
            case Constant.PRESENCE_REASON_AT_OFFICE:
                return res.getString(R.string.at_office_sort);
            case Constant.PRESENCE_REASON_BUSINESS:
                return res.getString(R.string.business_trip_sort);
            case Constant.PRESENCE_REASON_SICK:
                return res.getString(R.string.illness_sort);
            case Constant.PRESENCE_REASON_HOME_OFFICE:
                return res.getString(R.string.home_office_sort);
            case Constant.PRESENCE_REASON_VACATION:
                return res.getString(R.string.vacation_sort);
            case Constant.PRESENCE_REASON_HOLIDAY:
                return res.getString(R.string.holiday_sort);
            case Constant.PRESENCE_REASON_DOWNTIME:
                return res.getString(R.string.downtime_sort);
            case Constant.PRESENCE_REASON_NON_PAID:
                return res.getString(R.string.non_paid_leave_sort);
            case Constant.PRESENCE_REASON_PAID:
                return res.getString(R.string.paid_leave_sort);
            case Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE:
                return res.getString(R.string.non_excused_absence_sort);
            case Constant.PRESENCE_REASON_DOCTOR:
                return res.getString(R.string.doctor_sort);
            case Constant.PRESENCE_REASON_PARENTAL:
                return res.getString(R.string.parental_leave_sort);
            case Constant.PRESENCE_REASON_ILL_EMPLOYER:
                return res.getString(R.string.illness_employer_sort);
            case Constant.PRESENCE_REASON_ILL_EMPLOYEE:
                return res.getString(R.string.illness_by_employee_sort);
            case Constant.PRESENCE_REASON_ILL_ACCIDENT:
                return res.getString(R.string.illness_by_work_sort);
            case Constant.PRESENCE_REASON_ILL_OCCUPATION:
                return res.getString(R.string.illness_by_occupation_sort);
            case Constant.PRESENCE_REASON_QUARANTINE:
                return res.getString(R.string.quarantine_sort);
            case Constant.PRESENCE_REASON_NURSING:
                return res.getString(R.string.nursing_sort);
            case Constant.PRESENCE_REASON_LONG_NURSING:
                return res.getString(R.string.long_term_nursing_sort);
            case Constant.PRESENCE_REASON_NURSING_SOLI:
                return res.getString(R.string.nursing_solitary_sort);
            case Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL:
                return res.getString(R.string.nursing_school_facilities_sort);
            case Constant.PRESENCE_REASON_MATERNITY:
                return res.getString(R.string.maternity_leave_sort);
            case Constant.PRESENCE_REASON_MATERNITY_PARENT:
                return res.getString(R.string.maternity_leave_parental_sort);
            case Constant.PRESENCE_REASON_FATHER_PARENTING:
                return res.getString(R.string.father_parenting_leave_sort);
            case Constant.PRESENCE_REASON_POSTPARTUM:
                return res.getString(R.string.parental_pos_care_sort);
            case Constant.PRESENCE_REASON_MILITARY:
                return res.getString(R.string.military_training_sort);
        }
        // Any reason value not listed above is shown as "?" in the status cell.
        return "?";
    }

    /**
     * Centred with 40% grey fill and thin lines on every edge; used for the sheet title and the
     * section headers in both layouts.
     */
    private WritableCellFormat getHeader(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        // Each jxl setter can throw WriteException; it is printed, and the format is returned with
        // whatever was applied before the failure, so the sheet is still built.
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.GREY_40_PERCENT);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Like getHours but with 25% grey fill; used for weekend columns, the day-header row and the
     * day-number cells.
     */
    private WritableCellFormat getHoursNoFormat(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred, thin lines on every edge and no fill: the plain grid cell for weekday values.
     */
    private WritableCellFormat getHours(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred, 40% grey fill and medium lines on every edge, for the total-hours caption in the
     * simple layout.
     */
    private WritableCellFormat getTotalHoursLabel(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.GREY_40_PERCENT);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred with medium lines on every edge and no fill, for the total-hours value under its
     * caption.
     */
    private WritableCellFormat getTotalHours(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Left-aligned, 25% grey, with a line on the left edge: the name part of a legend row in the
     * simple layout.
     */
    private WritableCellFormat getListDetails(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred, 25% grey, with a line on the right edge: the code part that sits next to a
     * getListDetails name cell, so a legend row is bounded on both sides.
     */
    private WritableCellFormat getListLetter(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred under a medium top line, for the signature captions of the simple layout. It also
     * sets italic on the font object passed in, not on a separate font made here.
     */
    private WritableCellFormat getSignatureBorder(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBorder(Border.TOP, BorderLineStyle.MEDIUM);
            font.setItalic(true);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * A thin top line only, with no alignment or fill; used for the lower edge of the legend.
     */
    private WritableCellFormat getTopBorder(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * A thin left line only; used for the outer frame and for the right edge of the legend.
     */
    private WritableCellFormat getLeftBorder(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Applies a thin line to the top edge, the same line getTopBorder sets; used along row 33 of
     * the simple layout's frame.
     */
    private WritableCellFormat getBottomBorder(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Thin left and top lines together, for the single corner cell where the legend's lower edge
     * steps down.
     */
    private WritableCellFormat getTwoBorder(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Left-aligned with thin lines on every edge; used for the row captions and the total cells in
     * the daily-time layout.
     */
    private WritableCellFormat getAllBorderThinLeft(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The top-left piece of a daily-time legend box: grey, left-aligned, with lines on the top and
     * left edges, used for each group's first name cell.
     */
    private WritableCellFormat getTopLeftThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The top-right piece: grey, with lines on the top and right edges, used for each group's
     * first code cell with a bold font.
     */
    private WritableCellFormat getTopRightThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
            cellFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The middle left piece: grey with a left line, used for the name cells between a group's
     * first and last rows.
     */
    private WritableCellFormat getLeftThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The middle right piece: grey with a right line, used for the code cells between a group's
     * first and last rows.
     */
    private WritableCellFormat getRightThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The bottom-left piece: grey with bottom and left lines, used for each group's last name
     * cell.
     */
    private WritableCellFormat getBotLeftThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
            cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * The bottom-right piece: grey with bottom and right lines, used for each group's last code
     * cell.
     */
    private WritableCellFormat getBotRightThinGray(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.LEFT);
            cellFormat.setBackground(Colour.GRAY_25);
            cellFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
            cellFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Centred under a thin top line, for the daily-time signature captions. Like
     * getSignatureBorder, it sets italic on the font object it receives.
     */
    private WritableCellFormat getTopThinCentre(WritableFont font) {
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBorder(Border.TOP, BorderLineStyle.THIN);
            font.setItalic(true);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellFormat;
    }
}
