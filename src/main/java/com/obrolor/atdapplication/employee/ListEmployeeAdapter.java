/*
 * Shows EmployeeWithManagerName items as rows with the full name and an uppercase initials badge
 * whose background comes from ColorDiagram. setList hands an empty adapter the whole list as one
 * insert; otherwise it runs a DiffUtil diff against the current list and sends only the changes.
 * Each bound row passes clicks, with the item at its current adapter position, to the callback
 * given at construction.
 */
package com.obrolor.atdapplication.employee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.util.ColorDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * List of employees - display employee name and initials as circle background
 * On click the item is passed to the callback to edit employee details
 */
public class ListEmployeeAdapter extends RecyclerView.Adapter<ListEmployeeAdapter.MyViewHolder> {

    /**
     * Non-static so the click handler can read the adapter's current mList.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        final LinearLayoutCompat mContentView;
        public TextView textViewName;
        public TextView textViewPrefix;

        public MyViewHolder(View v){
            super(v);
            mContentView =  v.findViewById(R.id.linearLayout);
            textViewName = v.findViewById(R.id.textViewName);
            textViewPrefix = v.findViewById(R.id.textViewPrefix);
        }

        /**
         * Called on every bind and replaces the previous listener. The position is read at click
         * time, so an item moved after binding still resolves correctly; NO_POSITION, as during a
         * removal animation, is ignored.
         */
        public void bind(final ListEmployeeItemCallback listener) {
            mContentView.setOnClickListener(view -> {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }

    /**
     * Starts empty and is replaced by the caller's list in setList, so the adapter keeps that list
     * object as its data.
     */
    private List<EmployeeWithManagerName> mList = new ArrayList<>();
    private final ListEmployeeItemCallback mClickCallback;

    public ListEmployeeAdapter(ListEmployeeItemCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * Example: the first delivery of 4 employees into an empty adapter gives
     * notifyItemRangeInserted(0, 4). Any later delivery is diffed against the current list.
     */
    public void setList(final List<EmployeeWithManagerName> newList){
        if(mList == null || mList.size() == 0){
            mList = newList;
            notifyItemRangeInserted(0,newList.size());
        }else {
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
                    // Compares object references, so items count as the same only when the new
                    // list holds the very same instances; freshly built objects show as remove
                    // plus insert.
                    return mList.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    Employee newEmployee = newList.get(newItemPosition).employee;
                    Employee oldEmployee = mList.get(oldItemPosition).employee;
                    return  newEmployee.getFullName().equals(oldEmployee.getFullName()) &&
                            newEmployee.getEmployeeNo().equals(oldEmployee.getEmployeeNo()) &&
                            newEmployee.getEmail().equals(oldEmployee.getEmail()) &&
                            newEmployee.getStrategyHours() == oldEmployee.getStrategyHours() &&
                            newEmployee.getStrategyType() == oldEmployee.getStrategyType() &&
                            newEmployee.getMinBreakMinutes() == oldEmployee.getMinBreakMinutes() &&
                            newEmployee.getMinBreakPeriod() == oldEmployee.getMinBreakPeriod() &&
                            newEmployee.getRegistrationCode().equals(oldEmployee.getRegistrationCode()) &&
                            newEmployee.getPinCode().equals(oldEmployee.getPinCode());
                }
            });
            // The swap must come after calculateDiff, whose callback reads mList as the old list,
            // and before dispatch, so rebinds read the new data.
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        //inflate your layout and pass it to view holder
        View view = inflater.inflate(R.layout.employee_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        String fullName = mList.get(i).employee.getFullName();
        //get prefix characters
        String[] splitString = fullName.replaceAll("\\s+"," ").trim().split(" ");
        StringBuilder prefix = new StringBuilder();
        if (splitString.length > 0 && splitString[0].length() > 0) {
            prefix.append(splitString[0], 0, 1);
        }
        if (splitString.length > 1 && splitString[1].length() > 0) {
            prefix.append(splitString[1], 0, 1);
        }
        //display employee full name and prefix
        myViewHolder.textViewName.setText(fullName);
        myViewHolder.textViewPrefix.setText(prefix.toString().toUpperCase());
        // ColorDiagram receives the builder before uppercasing, so the colour depends on the
        // initials as typed.
        myViewHolder.textViewPrefix.setBackgroundResource(ColorDiagram.getDrawableRes(prefix));
        myViewHolder.bind(mClickCallback);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
