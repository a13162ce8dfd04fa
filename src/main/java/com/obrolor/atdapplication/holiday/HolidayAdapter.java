/*
 * Feeds a RecyclerView with Holiday rows, each showing the name, from and to texts in the
 * holiday_item layout. setList replaces the backing list and uses DiffUtil so that only changed
 * rows are redrawn, and onBindViewHolder then reads from that list by position. Each row's
 * linearLayoutItem container passes taps to the HolidayClickCallback given at construction,
 * handing over the Holiday at the row's current position.
 */
package com.obrolor.atdapplication.holiday;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.Holiday;

import java.util.ArrayList;
import java.util.List;

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.MyViewHolder> {

    private final HolidayClickCallback mClickCallback;

    public HolidayAdapter(HolidayClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    private List<Holiday> mList = new ArrayList<>();

    /**
     * Computes the difference from the current list before swapping, so RecyclerView gets
     * item-level insert, remove, move and change events instead of a full refresh.
     */
    public void setList(final List<Holiday> newList) {

        if (mList == null) {

            mList = newList;
            notifyItemRangeInserted(0, newList.size());

        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mList.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows count as the same item only when both lists hold the very same Holiday
                    // object; an equal-looking copy is treated as one removal plus one insertion.
                    return mList.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // For the same item, a differing name, from or to text is reported as a
                    // change, so only that row is rebound.
                    Holiday newHoliday = newList.get(newItemPosition);
                    Holiday oldHoliday = mList.get(oldItemPosition);
                    return newHoliday.getName().equals(oldHoliday.getName())
                            && newHoliday.getFrom().equals(oldHoliday.getFrom())
                            && newHoliday.getTo().equals(oldHoliday.getTo());
                }
            });
            // Swapped before dispatching because the notifications make RecyclerView call
            // getItemCount and onBindViewHolder, which must already see the new list.
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public HolidayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holiday_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HolidayAdapter.MyViewHolder holder, int position) {
        Holiday holiday = mList.get(position);

        holder.textViewName.setText(holiday.getName());

        holder.textViewFrom.setText(holiday.getFrom());
        holder.textViewTo.setText(holiday.getTo());

        holder.bind(mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inner rather than static so that the click listener can read the adapter's current list.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public TextView textViewFrom;
        public TextView textViewTo;
        final LinearLayoutCompat mContentView;

        public MyViewHolder(View v) {
            super(v);
            mContentView = v.findViewById(R.id.linearLayoutItem);
            textViewName = v.findViewById(R.id.textViewName);
            textViewFrom = v.findViewById(R.id.textViewFrom);
            textViewTo = v.findViewById(R.id.textViewTo);

        }

        public void bind(final HolidayClickCallback listener) {
            mContentView.setOnClickListener(view -> {
                // The position is read at tap time, so rows shifted by later updates still report
                // the right Holiday; NO_POSITION means the row is being removed or is not laid out
                // yet, and the tap is dropped.
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }
}
