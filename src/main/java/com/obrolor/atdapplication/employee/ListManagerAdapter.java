/*
 * Same row layout, initials badge, DiffUtil update and click forwarding as the employee list, but
 * for ManagerIdAndName items with a name and an id. setList inserts the first list in full and
 * diffs every later one; each row passes its item at the current position to the callback.
 */
package com.obrolor.atdapplication.employee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.util.ColorDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * List of managers - display manager name and initials as circle background
 * On click the item is passed to the callback.
 */
public class ListManagerAdapter extends RecyclerView.Adapter<ListManagerAdapter.MyViewHolder> {

    /**
     * Non-static so the click handler reads the adapter's current mList at click time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        final LinearLayoutCompat mContentView;
        public TextView textViewName;
        public TextView textViewPrefix;

        public MyViewHolder(View v){
            super(v);
            mContentView = v.findViewById(R.id.linearLayout);
            textViewName = v.findViewById(R.id.textViewName);
            textViewPrefix = v.findViewById(R.id.textViewPrefix);
        }

        /**
         * The position is taken when the click happens, so moves after binding still select the
         * right manager; clicks during removal (NO_POSITION) are dropped.
         */
        public void bind(final ListManagerItemCallback listener) {
            mContentView.setOnClickListener(view -> {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }

    /**
     * Replaced by the list passed to setList; the adapter keeps that list as its data.
     */
    private List<ManagerIdAndName> mList = new ArrayList<>();
    private final ListManagerItemCallback mClickCallback;

    public ListManagerAdapter(ListManagerItemCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * An empty adapter takes the plain insert path; example: 2 managers on first load give
     * notifyItemRangeInserted(0, 2).
     */
    public void setList(final List<ManagerIdAndName> newList){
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
                    // Reference equality, so identical managers in newly built objects count as
                    // different items and are replaced rather than updated.
                    return mList.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // A row is rebound when the name or id differs.
                    ManagerIdAndName newManager = newList.get(newItemPosition);
                    ManagerIdAndName oldManager = mList.get(oldItemPosition);
                    return  newManager.name.equals(oldManager.name) && newManager.id == oldManager.id;
                }
            });
            // Assigned after calculateDiff, whose callback reads mList as the old list, and before
            // dispatch so the rebound rows see new data.
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //inflate your layout and pass it to view holder
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.employee_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        //get prefix characters
        String[] splitString = mList.get(i).name.replaceAll("\\s+"," ").trim().split(" ");
        StringBuilder prefix = new StringBuilder();
        if (splitString.length > 0 && splitString[0].length() > 0) {
            prefix.append(splitString[0], 0, 1);
        }
        if (splitString.length > 1 && splitString[1].length() > 0) {
            prefix.append(splitString[1], 0, 1);
        }
        //display manager full name and prefix
        myViewHolder.textViewName.setText(mList.get(i).name);
        myViewHolder.textViewPrefix.setText(prefix.toString().toUpperCase());
        // ColorDiagram gets the initials before uppercasing, as in the employee adapter.
        myViewHolder.textViewPrefix.setBackgroundResource(ColorDiagram.getDrawableRes(prefix));
        myViewHolder.bind(mClickCallback);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
