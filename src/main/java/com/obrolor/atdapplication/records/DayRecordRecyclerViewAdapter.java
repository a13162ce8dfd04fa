/*
 * Binds attendance records to rows that show the date, clock-in and clock-out times, worked time,
 * break and presence reasons, punch method and project. The constructor turns each numeric reason
 * and method code into a localized string once, and each bind looks its codes up in those maps.
 * setList swaps in a new list and lets DiffUtil work out which rows changed. Each row's click
 * listener reads the record from the current list when tapped and hands it to the callback passed
 * in.
 */
package com.obrolor.atdapplication.records;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.AttendanceRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DayRecordRecyclerViewAdapter extends RecyclerView.Adapter<DayRecordRecyclerViewAdapter.ViewHolder> {

    /**
     * Current records in display order. setList replaces this reference rather than copying the
     * list, and every position used by binding and clicks indexes it.
     */
    private List<AttendanceRecord> mValues = new ArrayList<>();
    /**
     * Code-to-label tables filled in the constructor. A code with no entry yields null on lookup,
     * and that null is then passed to setText.
     */
    HashMap<Integer, String> breakReasons = new HashMap<>();
    HashMap<Integer, String> presentReasons = new HashMap<>();
    HashMap<Integer, String> checkOutMethods = new HashMap<>();
    private final RecordItemCallback mClickCallback;

    /**
     * The context is used here only to resolve string resources, so labels follow the locale
     * active when the adapter is built.
     */
    public DayRecordRecyclerViewAdapter(
                                        RecordItemCallback clickCallback, Context context) {
        mClickCallback = clickCallback;

        breakReasons.put(Constant.BREAK_REASON_DAY_LEAVE, context.getString(R.string.day_leave));
        breakReasons.put(Constant.BREAK_REASON_LUNCH, context.getString(R.string.lunch_break));
        breakReasons.put(Constant.BREAK_REASON_SMOKE, context.getString(R.string.smoking_break));
        breakReasons.put(Constant.BREAK_REASON_DOCTOR, context.getString(R.string.doctor));

        presentReasons.put(Constant.PRESENCE_REASON_BUSINESS, context.getString(R.string.business_trip));
        presentReasons.put(Constant.PRESENCE_REASON_VACATION, context.getString(R.string.vacation));
        presentReasons.put(Constant.PRESENCE_REASON_SICK, context.getString(R.string.sick_leave));
        presentReasons.put(Constant.PRESENCE_REASON_HOME_OFFICE, context.getString(R.string.home_office));
        presentReasons.put(Constant.PRESENCE_REASON_AT_OFFICE, context.getString(R.string.at_office));
        presentReasons.put(Constant.PRESENCE_REASON_HOLIDAY, context.getString(R.string.holiday));
        presentReasons.put(Constant.PRESENCE_REASON_DOWNTIME, context.getString(R.string.downtime));
        presentReasons.put(Constant.PRESENCE_REASON_NON_PAID, context.getString(R.string.non_paid_leave));
        presentReasons.put(Constant.PRESENCE_REASON_PAID, context.getString(R.string.paid_leave));
        presentReasons.put(Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE, context.getString(R.string.non_excused_absence));
        presentReasons.put(Constant.PRESENCE_REASON_DOCTOR, context.getString(R.string.doctor));
        presentReasons.put(Constant.PRESENCE_REASON_PARENTAL, context.getString(R.string.parental_leave));
        presentReasons.put(Constant.PRESENCE_REASON_ILL_EMPLOYER, context.getString(R.string.illness_employer));
        presentReasons.put(Constant.PRESENCE_REASON_ILL_EMPLOYEE, context.getString(R.string.illness_by_employee));
        presentReasons.put(Constant.PRESENCE_REASON_ILL_ACCIDENT, context.getString(R.string.illness_by_work));
        presentReasons.put(Constant.PRESENCE_REASON_ILL_OCCUPATION, context.getString(R.string.illness_by_occupation));
        presentReasons.put(Constant.PRESENCE_REASON_QUARANTINE, context.getString(R.string.quarantine));
        presentReasons.put(Constant.PRESENCE_REASON_NURSING, context.getString(R.string.nursing));
        presentReasons.put(Constant.PRESENCE_REASON_LONG_NURSING, context.getString(R.string.long_term_nursing));
        presentReasons.put(Constant.PRESENCE_REASON_NURSING_SOLI, context.getString(R.string.nursing_solitary));
        presentReasons.put(Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL, context.getString(R.string.nursing_school_facilities));
        presentReasons.put(Constant.PRESENCE_REASON_MATERNITY, context.getString(R.string.maternity_leave));
        presentReasons.put(Constant.PRESENCE_REASON_MATERNITY_PARENT, context.getString(R.string.maternity_leave_parental));
        presentReasons.put(Constant.PRESENCE_REASON_FATHER_PARENTING, context.getString(R.string.father_parenting_leave));
        presentReasons.put(Constant.PRESENCE_REASON_POSTPARTUM, context.getString(R.string.parental_pos_care));
        presentReasons.put(Constant.PRESENCE_REASON_MILITARY, context.getString(R.string.military_training));

        checkOutMethods.put(Constant.PUNCH_METHOD_QR, context.getString(R.string.qr_code));
        checkOutMethods.put(Constant.PUNCH_METHOD_PIN, context.getString(R.string.pin));
        checkOutMethods.put(Constant.PUNCH_METHOD_MANUAL, context.getString(R.string.check_method_manual));
    }

    public void setList(final List<AttendanceRecord> list) {
        if (mValues == null) {
            mValues = list;
            notifyItemRangeInserted(0, list.size());
        } else {
            // The diff must be computed before mValues is replaced, because the callback reads
            // mValues as the old list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mValues.size();
                }

                @Override
                public int getNewListSize() {
                    return list.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows match only when they hold the very same object, so an equal record
                    // built anew counts as one removed row plus one inserted row.
                    return mValues.get(oldItemPosition) == list.get(newItemPosition);
                }

                // Only time in, time out and break reason decide whether a matched row is redrawn.
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    AttendanceRecord newRecord = list.get(newItemPosition);
                    AttendanceRecord oldRecord = mValues.get(oldItemPosition);
                    boolean timeOutEqual;
                    // Time out is null while a record is still open. Two nulls count as equal, and
                    // one null against one date counts as different.
                    if (newRecord.getTimeOut() != null && oldRecord.getTimeOut() != null){
                        timeOutEqual = newRecord.getTimeOut().equals(oldRecord.getTimeOut());
                    } else {
                        timeOutEqual = newRecord.getTimeOut() == null && oldRecord.getTimeOut() == null;
                    }
                    // getTimeIn is called without a null check, so both records must carry a time
                    // in.
                    return newRecord.getTimeIn().equals(oldRecord.getTimeIn()) &&
                            timeOutEqual &&
                            newRecord.getBreakReason() == oldRecord.getBreakReason();
                }
            });
            // Assigned before dispatching so that the rebinds triggered by the dispatched updates
            // read the new list.
            mValues = list;
            result.dispatchUpdatesTo(this);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params and RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_day_status_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Uses a 24-hour clock in the device's default time zone. The DateFormat.getDateInstance
        // call below likewise uses the default locale's date style.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date timeIn = mValues.get(position).getTimeIn();
        Date timeOut = mValues.get(position).getTimeOut();
        holder.viewTimeIn.setText(sdf.format(timeIn));
        if (timeOut != null){
            holder.viewTimeOut.setText(sdf.format(timeOut));
        } else holder.viewTimeOut.setText("");

        DateFormat df = DateFormat.getDateInstance();
        String date = df.format(timeIn);
        // Stays 0 for an open record, so its worked time shows as 00:00.
        long difference = 0;
        if (timeOut != null) {
            difference = timeOut.getTime() - timeIn.getTime();
        }

        // Prints whole hours, then the leftover minutes. For example, 8 h 45 min is 31,500,000 ms;
        // toHours gives 8 and toMinutes gives 525, and 525 - 8 * 60 = 45, printed as "08:45".
        // Seconds are dropped, and hours past 99 print in full.
        String workedHours = String.format(Locale.US,"%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(difference),
                TimeUnit.MILLISECONDS.toMinutes(difference) -
                        TimeUnit.MILLISECONDS.toHours(difference) * 60);

        holder.viewDate.setText(date);

        // Break and presence labels come from the maps built in the constructor.
        holder.viewBreakReason.setText(breakReasons.get(mValues.get(position).getBreakReason()));
        holder.textViewPresentReason.setText(presentReasons.get(mValues.get(position).getPresentReason()));
        holder.viewWorkedHours.setText(workedHours);

        // The punch method code picks both the text colour and the label below.
        int pinchMethod = mValues.get(position).getPinchMethod();
        // Code 1, the PIN method, is drawn in red; the others take the colour the row's other
        // texts keep.
        if (pinchMethod == Constant.PUNCH_METHOD_PIN){
            holder.textViewCheckOutMethod.setTextColor(Color.parseColor("#B5302D"));
        } else holder.textViewCheckOutMethod.setTextColor(holder.viewWorkedHours.getTextColors());
        // Label for the punch method. A method outside the three mapped codes gives null.
        holder.textViewCheckOutMethod.setText(checkOutMethods.get(pinchMethod));
        holder.textViewProject.setText(mValues.get(position).getProjectName());

        // Rebinding replaces the previous click listener on the recycled row.
        holder.bind(mClickCallback);
    }


    @Override
    public int getItemCount() {
        // Relies on mValues being non-null; it starts as an empty list.
        return mValues.size();
    }

    /**
     * Kept as an inner class, not static, so the click listener can read the adapter's current
     * mValues.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root of the row; it carries the click listener set in bind.
         */
        private final View mView;
        private final TextView viewTimeIn;
        private final TextView viewTimeOut;
        private final TextView viewDate;
        private final TextView viewBreakReason;
        private final TextView viewWorkedHours;
        private final TextView textViewProject;
        private final TextView textViewCheckOutMethod;
        private final TextView textViewPresentReason;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            viewTimeIn = view.findViewById(R.id.textViewIn);
            viewTimeOut = view.findViewById(R.id.textViewOut);
            viewDate = view.findViewById(R.id.textViewDate);
            viewBreakReason = view.findViewById(R.id.textViewBreak);
            viewWorkedHours = view.findViewById(R.id.textViewWorkHours);
            textViewProject = view.findViewById(R.id.textViewProject);
            textViewCheckOutMethod = view.findViewById(R.id.textViewCheckOutMethod);
            textViewPresentReason = view.findViewById(R.id.textViewPresentReason);
        }

        public void bind(final RecordItemCallback listener) {
            // The position is read at click time, so the callback gets the record now at that row,
            // not the one present at bind time. A row that is leaving the list has no position,
            // and its tap is ignored.
            mView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mValues.get(pos));
            });
        }

    }
}
