/*
 * Shows the merged day rows for PeriodRecordListFragment. setList combines day records with
 * holiday-day entries, sorts them with SortDayRecord and applies only the changed rows through
 * DiffUtil. Each row shows the date, first time in, last time out, break, worked time against the
 * daily target and short presence-reason labels. Tapping a row passes its DayRecord to the
 * callback. The hour target given to setList is kept in dailyHours and read while binding.
 */
package com.obrolor.atdapplication.records;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.util.RecordUtil;
import com.obrolor.atdapplication.util.SortDayRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PeriodRecordRecyclerViewAdapter extends RecyclerView.Adapter<PeriodRecordRecyclerViewAdapter.ViewHolder> {

    /**
     * Current rows in display order; setList replaces the whole list.
     */
    private List<DayRecord> mValues = new ArrayList<>();
    private final PeriodRecordsItemCallback mClickCallback;
    /**
     * Daily hour target from the last setList; -1 until then, and any value not above zero turns
     * off the shortfall colouring.
     */
    private float dailyHours;
    private final Context context;

    public PeriodRecordRecyclerViewAdapter(PeriodRecordsItemCallback clickCallback, Context context) {
        dailyHours = -1f;
        mClickCallback = clickCallback;
        this.context = context;
    }

    public void setList(final List<DayRecord> recordList, final List<DayRecord> workedDayHolidayList, float hours) {
        this.dailyHours = hours;
        // A new list is built so the caller's lists are not reordered by the sort and the old
        // mValues stays intact for the diff.
        final List<DayRecord> newList = new ArrayList<>();
        newList.addAll(recordList);
        newList.addAll(workedDayHolidayList);
        Collections.sort(newList, new SortDayRecord());
        if (mValues == null) {
            mValues = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {
            // The diff runs over both whole lists before mValues is swapped, because the callback
            // reads mValues as the old list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mValues.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows match only when they are the same object, so equal but separate
                    // DayRecord instances count as a removal plus an insertion.
                    return mValues.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Compares time out (two nulls count as equal), time in, work duration and the
                    // number of presence reasons. A record that goes from one reason to two is
                    // rebound; other fields such as break minutes are not compared.
                    DayRecord newRecord = newList.get(newItemPosition);
                    DayRecord oldRecord = mValues.get(oldItemPosition);
                    boolean timeOutEqual;
                    if (newRecord.getMaxTimeOut() != null && oldRecord.getMaxTimeOut() != null) {
                        timeOutEqual = newRecord.getMaxTimeOut().equals(oldRecord.getMaxTimeOut());
                    } else timeOutEqual = newRecord.getMaxTimeOut() == null && oldRecord.getMaxTimeOut() == null;
                    return timeOutEqual &&
                            newRecord.getMinTimeIn().equals(oldRecord.getMinTimeIn()) &&
                            newRecord.getWorkDuration() == oldRecord.getWorkDuration() &&
                            newRecord.getPresentReasons().size() == oldRecord.getPresentReasons().size();
                }
            });
            // Swapped before dispatch so the notifications and the rebinding read the new list.
            mValues = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_period_status_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DayRecord dayRecord = mValues.get(position);
        // A fixed US locale keeps the 24-hour times and the totals below in ASCII digits on any
        // device locale.
        SimpleDateFormat formatHourMinute = new SimpleDateFormat("HH:mm", Locale.US);
        Date timeIn = dayRecord.getMinTimeIn();
        Date timeOut = dayRecord.getMaxTimeOut();
        holder.viewTimeIn.setText(formatHourMinute.format(timeIn));
        if (timeOut != null) holder.viewTimeOut.setText(formatHourMinute.format(timeOut));
        else holder.viewTimeOut.setText("");
        DateFormat df = DateFormat.getDateInstance();
        String strDate = df.format(timeIn);
        long durationInMillis = dayRecord.getWorkDuration();
        long hour = TimeUnit.MILLISECONDS.toHours(durationInMillis);
        // Example: 27,900,000 ms is 7 whole hours and 465 whole minutes, so minute = 465 - 7 * 60
        // = 45 and the cell shows 07:45.
        long minute = TimeUnit.MILLISECONDS.toMinutes(durationInMillis) - TimeUnit.MILLISECONDS.toHours(durationInMillis) * 60;

        String workedHourMinutes = String.format(Locale.US, "%02d:%02d", hour, minute);
        holder.viewDate.setText(strDate);
        String breakTime;
        int minuteBreak = dayRecord.getBreakMinutes();
        // The invalid-break marker shows ??? in red. Each branch sets its own colour because
        // recycled holders keep the previous row's colour.
        if (minuteBreak == Constant.INVALID_BREAK_TIME) {
            holder.viewMinBreak.setTextColor(Color.RED);
            breakTime = "???";
        } else {
            // Negative values other than the marker show as 00:00; example: 95 minutes gives 95 /
            // 60 = 1 and 95 % 60 = 35, shown as 01:35.
            if (minuteBreak < 0) minuteBreak = 0;
            int hourBreak = minuteBreak / 60;
            minuteBreak = minuteBreak % 60;
            breakTime = String.format(Locale.US, "%02d:%02d", hourBreak, minuteBreak);
            holder.viewMinBreak.setTextColor(Color.rgb(50, 200, 255));
        }

        holder.viewMinBreak.setText(breakTime);
        holder.viewWorkedHours.setText(workedHourMinutes);
        // Red when a positive target exceeds the worked time. Example: with a target of 8, 07:45
        // gives 7 + 45 / 60f = 7.75 < 8, so it shows red, while 08:00 shows green.
        if (dailyHours > 0 && dailyHours > (hour + minute / 60f)) {
            holder.viewWorkedHours.setTextColor(Color.RED);
        } else holder.viewWorkedHours.setTextColor(Color.rgb(58, 145, 2));

        List<Integer> presentReasons = dayRecord.getPresentReasons();
        StringBuilder sb = new StringBuilder();
        // Labels are joined with a slash in list order; a reason for which RecordUtil throws
        // IllegalStateException shows as ? and the row still binds.
        for (int reason : presentReasons) {
            if (sb.length() != 0) sb.append("/");
            int textId;
            try {
                textId = RecordUtil.getPresentReasonShortResId(reason);
                sb.append(context.getString(textId));
            } catch (IllegalStateException e) {
                sb.append("?");
            }
        }

        holder.textViewPresentReason.setText(sb.toString());
        // A new click listener is set on every bind, so a recycled holder never keeps the previous
        // row's listener.
        holder.bind(mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView viewDate;
        private final TextView viewTimeIn;
        private final TextView viewTimeOut;
        private final TextView viewMinBreak;
        private final TextView viewWorkedHours;
        private final TextView textViewPresentReason;

        /**
         * Child views are looked up once per holder and reused across binds.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            textViewPresentReason = view.findViewById(R.id.textViewPresentReason);
            viewTimeIn = view.findViewById(R.id.textViewIn);
            viewTimeOut = view.findViewById(R.id.textViewOut);
            viewDate = view.findViewById(R.id.textViewDate);
            viewMinBreak = view.findViewById(R.id.textViewMinBreak);
            viewWorkedHours = view.findViewById(R.id.textViewWorkHours);
        }

        public void bind(final PeriodRecordsItemCallback listener) {

            // The position is read at click time, so the tap resolves against the current list
            // even after diff moves. A row that is leaving the list has no position, and its tap
            // is ignored.
            mView.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mValues.get(pos));
            });
        }

    }
}
