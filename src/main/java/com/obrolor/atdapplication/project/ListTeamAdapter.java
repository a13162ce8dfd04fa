/*
 * Shows a project's team as rows of full name plus a short initials badge, and reports the tapped
 * Employee to the callback given at construction. setList keeps the caller's list reference rather
 * than copying it, and every later lookup (item count, binding, clicks) reads that same reference,
 * so the caller must call setList again after editing it for the rows to follow.
 */
package com.obrolor.atdapplication.project;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.util.ColorDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the project's team members - display employee name and initials as circle background.
 * On click the member is passed to the callback.
 */
public class ListTeamAdapter extends RecyclerView.Adapter<ListTeamAdapter.MyViewHolder> {

    /**
     * Caches the three views of one inflated employee_item row so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final LinearLayoutCompat mContentView;
        public TextView textViewName;
        public TextView textViewPrefix;

        public MyViewHolder(View v) {
            super(v);
            mContentView = v.findViewById(R.id.linearLayout);
            textViewName = v.findViewById(R.id.textViewName);
            textViewPrefix = v.findViewById(R.id.textViewPrefix);
        }

        /**
         * The listener is set again on every bind. On a click it reads the holder's current
         * adapter position, not the index it was bound at, so a row that has moved reports the
         * employee now at that place, and a row being removed (NO_POSITION) reports nothing.
         */
        public void bind(final ListTeamItemCallback listener) {
            mContentView.setOnClickListener(view -> {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }

    /**
     * Starts empty so getItemCount returns 0 until setList is called.
     */
    private List<Employee> mList = new ArrayList<>();
    private final ListTeamItemCallback mClickCallback;

    public ListTeamAdapter(ListTeamItemCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * The caller hands in the same list it keeps editing, so there is nothing to diff against:
     * the whole list is redrawn.
     */
    public void setList(final List<Employee> newList) {
        mList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.employee_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Initials come from the first two words: "  Lee   Lead " collapses to "Lee Lead", splits
        // into Lee and Lead, and gives "LL". A one-word name gives one letter. An empty or
        // all-space name splits to a single empty string, so the prefix stays empty.
        String fullName = mList.get(i).getFullName();
        //get prefix characters
        String[] splitString = fullName.replaceAll("\\s+"," ").trim().split(" ");
        StringBuilder prefix = new StringBuilder();
        if (splitString.length > 0 && splitString[0].length() > 0) {
            prefix.append(splitString[0], 0, 1);
        }
        if (splitString.length > 1 && splitString[1].length() > 0) {
            prefix.append(splitString[1], 0, 1);
        }
        myViewHolder.textViewName.setText(fullName);
        myViewHolder.textViewPrefix.setText(prefix.toString().toUpperCase());
        // The background is chosen from the builder as built, before upper-casing, so it gets the
        // letters in their original case.
        myViewHolder.textViewPrefix.setBackgroundResource(ColorDiagram.getDrawableRes(prefix));
        myViewHolder.bind(mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
