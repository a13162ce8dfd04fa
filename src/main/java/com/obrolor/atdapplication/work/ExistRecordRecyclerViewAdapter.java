/*
 * Shows attendance records as rows giving the date, time in, time out and localized break and
 * presence labels, each row with a delete icon. The constructor turns reason codes into display
 * strings once. setList swaps in a new list and uses DiffUtil so only the rows that changed are
 * animated and rebound. Rows read mValues at bind time and again when the delete icon is clicked,
 * and pass the record at the row's current position to the shared RecordItemCallback.
 */
package com.obrolor.atdapplication.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.records.RecordItemCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExistRecordRecyclerViewAdapter extends RecyclerView.Adapter<ExistRecordRecyclerViewAdapter.ViewHolder> {
    /**
     * Starts as an empty list rather than null, so getItemCount and the diff in setList can read
     * it before any data arrives.
     */
    private List<AttendanceRecord> mValues = new ArrayList<>();
    private final RecordItemCallback mClickCallback;
    /**
     * Maps a break-reason code from a record to its localized label; it is filled once in the
     * constructor and read in onBindViewHolder.
     */
    HashMap<Integer, String> breakReasons = new HashMap<>();
    HashMap<Integer, String> presentReasons = new HashMap<>();

    public ExistRecordRecyclerViewAdapter(RecordItemCallback callback, Context context) {
        mClickCallback = callback;
        breakReasons.put(Constant.BREAK_REASON_DAY_LEAVE, context.getString(R.string.day_leave));
        breakReasons.put(Constant.BREAK_REASON_LUNCH, context.getString(R.string.lunch_break));
        breakReasons.put(Constant.BREAK_REASON_SMOKE, context.getString(R.string.smoking_break));
        breakReasons.put(Constant.BREAK_REASON_DOCTOR, context.getString(R.string.doctor));

        presentReasons.put(Constant.PRESENCE_REASON_BUSINESS, context.getString(R.string.business_trip_sort));
        presentReasons.put(Constant.PRESENCE_REASON_VACATION, context.getString(R.string.vacation_sort));
        presentReasons.put(Constant.PRESENCE_REASON_SICK, context.getString(R.string.illness_sort));
        presentReasons.put(Constant.PRESENCE_REASON_HOME_OFFICE, context.getString(R.string.home_office_sort));
        presentReasons.put(Constant.PRESENCE_REASON_AT_OFFICE, context.getString(R.string.at_office_sort));
    }

    public void setList(final List<AttendanceRecord> newList) {
        if (mValues == null) {
            mValues = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {
            // The diff is computed while mValues still holds the old list, because the callback
            // reads mValues as the old side.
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
                    // This compares identity, not equals: a record counts as the same row only if
                    // it is the same object, so an equal but newly built record is treated as a
                    // removal plus an insertion.
                    return mValues.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    AttendanceRecord newRecord = newList.get(newItemPosition);
                    AttendanceRecord oldRecord = mValues.get(oldItemPosition);
                    boolean sameTimeOut;
                    // Time out may be null; two nulls count as equal, while one null against a
                    // value counts as a change.
                    if (newRecord.getTimeOut() != null && oldRecord.getTimeOut() != null) {
                        sameTimeOut = newRecord.getTimeOut().equals(oldRecord.getTimeOut());
                    } else if (newRecord.getTimeOut() == null && oldRecord.getTimeOut() == null) {
                        sameTimeOut = true;
                    } else {
                        sameTimeOut = false;
                    }
                    // getTimeIn is dereferenced without a null check, so every record in either
                    // list needs a time in.
                    return newRecord.getTimeIn().equals(oldRecord.getTimeIn())
                            && sameTimeOut
                            && newRecord.getBreakReason() == oldRecord.getBreakReason();
                }
            });
            // mValues is assigned before dispatching so that the insert, remove and change calls
            // that follow bind against the new list.
            mValues = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for layout parameters but not attached, because
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popwindow_collision_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Formats times on a 24-hour clock, so a time in of 2:05 pm shows as 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date timeIn = mValues.get(position).getTimeIn();
        Date timeOut = mValues.get(position).getTimeOut();

        // The row's date comes from time in, in the device locale's default date style.
        String date = DateFormat.getDateInstance().format(timeIn);
        holder.viewDate.setText(date);
        holder.viewTimeIn.setText(formatter.format(timeIn));
        // A recycled row may still show an earlier time out, so a null time out clears the text
        // rather than leaving the old value.
        if (timeOut != null) {
            holder.viewTimeOut.setText(formatter.format(timeOut));
        } else holder.viewTimeOut.setText("");
        // A code that is missing from the map yields null from the lookup.
        holder.viewBreakReason.setText(breakReasons.get(mValues.get(position).getBreakReason()));
        holder.viewPresentReason.setText(presentReasons.get(mValues.get(position).getPresentReason()));
        holder.bind(mClickCallback);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView viewTimeIn, viewTimeOut, viewBreakReason, viewPresentReason, viewDate;
        private final ImageView imageViewDel;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            viewTimeIn = view.findViewById(R.id.textViewIn);
            viewTimeOut = view.findViewById(R.id.textViewOut);
            imageViewDel = view.findViewById(R.id.imageViewRemove);
            viewBreakReason = view.findViewById(R.id.textViewBreakReason);
            viewPresentReason = view.findViewById(R.id.textViewPresentReason);
            viewDate = view.findViewById(R.id.textViewDate);
        }

        public void bind(final RecordItemCallback callback) {
            // The position is looked up when the icon is clicked, so the callback gets the record
            // currently in that row even after items move. A row being removed has no position.
            imageViewDel.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                callback.onClick(mValues.get(pos));
            });
        }
    }

}
