/*
 * Shows attendance records in a RecyclerView, one row per record with its in and out times, date,
 * break reason and present reason. Callers pass a whole new list to setList, which diffs it
 * against the current list and sends only the changed rows. onBindViewHolder and getItemCount then
 * read the stored list. Reason codes become text through RecordUtil resource ids, resolved with
 * the context given to the constructor.
 */
package com.obrolor.atdapplication.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.util.RecordUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddedRecordRecyclerViewAdapter extends RecyclerView.Adapter<AddedRecordRecyclerViewAdapter.ViewHolder>{
    /**
     * Used to resolve the reason string resources while binding; row views are inflated from the
     * parent's context instead.
     */
    private final Context context;
    /**
     * Holds the list last given to setList by reference, not a copy. It starts empty, so
     * getItemCount returns 0 until a list arrives.
     */
    private List<AttendanceRecord> mValues = new ArrayList<>();

    public AddedRecordRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The adapter keeps the passed list itself, so changing that list afterwards without calling
     * setList again leaves the RecyclerView unaware of the change.
     */
    public void setList(final List<AttendanceRecord> newList) {
        if (mValues == null) {
            mValues = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {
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
                    // Identity comparison: a row counts as the same item only when both lists hold
                    // the very same object. Freshly loaded copies of an unchanged record are
                    // therefore sent as a remove plus an insert.
                    return mValues.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    AttendanceRecord newRecord = newList.get(newItemPosition);
                    AttendanceRecord oldRecord = mValues.get(oldItemPosition);

                    // Out time may be null. Two nulls count as equal, while one null and one set
                    // time count as a change.
                    boolean timeOutSameStatus = (newRecord.getTimeOut() != null) && (oldRecord.getTimeOut() != null) ?
                            newRecord.getTimeOut().equals(oldRecord.getTimeOut()) :
                            ((newRecord.getTimeOut() == null) && (oldRecord.getTimeOut() == null));

                    // Time in is dereferenced without a null check, so every record must carry
                    // one.
                    return newRecord.getTimeIn().equals(oldRecord.getTimeIn())
                            && timeOutSameStatus
                            && newRecord.getBreakReason() == oldRecord.getBreakReason();
                }
            });
            // The new list must be in place before dispatching, because the notifications make the
            // RecyclerView read getItemCount and rebind from mValues.
            mValues = newList;
            result.dispatchUpdatesTo(AddedRecordRecyclerViewAdapter.this);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popwindow_update_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // 24-hour pattern; for example, a quarter past two in the afternoon shows as 14:15.
        SimpleDateFormat mDateTimeFormatter = new SimpleDateFormat("HH:mm",Locale.US);
        Date inTime = mValues.get(position).getTimeIn();
        Date outTime = mValues.get(position).getTimeOut();
        holder.viewTimeIn.setText(mDateTimeFormatter.format(inTime));
        // The blank branch is required because holders are recycled and would otherwise keep the
        // out time of an earlier record.
        if (outTime != null)
            holder.viewTimeOut.setText(mDateTimeFormatter.format(outTime));
        else
            holder.viewTimeOut.setText("");

        // The date column comes from the in time only, in the device's default date style.
        String date = DateFormat.getDateInstance().format(inTime);
        holder.viewDate.setText(date);

        holder.viewBreakReason.setText(context.getString(RecordUtil.getBreakReasonResId(mValues.get(position).getBreakReason())));
        holder.viewPresentReason.setText(context.getString(RecordUtil.getPresentReasonResId(mValues.get(position).getPresentReason())));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the five TextViews of one row, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView viewTimeIn;
        private final TextView viewTimeOut;
        private final TextView viewDate;
        private final TextView viewBreakReason;
        private final TextView viewPresentReason;

        public ViewHolder(View view) {
            super (view);
            viewTimeIn = (TextView) view.findViewById(R.id.textViewIn);
            viewTimeOut = (TextView) view.findViewById(R.id.textViewOut);
            viewDate = (TextView) view.findViewById(R.id.textViewDate);
            viewBreakReason = (TextView) view.findViewById(R.id.textViewBreakReason);
            viewPresentReason = (TextView) view.findViewById(R.id.textViewPresentReason);
        }
    }
}
