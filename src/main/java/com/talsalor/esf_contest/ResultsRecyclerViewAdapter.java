/*
 * Binds ResultListItem rows to the result-list rows and shows rank, name, time, date and a gender
 * icon. Each bind reads the saved participant id from the "pref" preferences. A row with that id
 * is drawn in the primary colour with "you" as its name and with its share and library buttons
 * showing. A share click sends the row's time, with its first '.' turned to ':', to each of the
 * three fragment references that is not null. The library button opens LibraryActivity.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handler for each item of the recycle viewer of the result page
 */
public class ResultsRecyclerViewAdapter extends RecyclerView.Adapter<ResultsRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as passed in by the caller; its size sets getItemCount and position indexes it
     * directly.
     */
    private final List<ResultListItem> mValues;
    /**
     * Any of the three may be null. The share listener calls every one that is set, and the week
     * fragment passes only itself.
     */
    private ResultListFragment fragmentDay;
    private ResultListWeekFragment fragmentWeek;
    private ResultListAllFragment fragmentAll;

    public ResultsRecyclerViewAdapter(List<ResultListItem> items, ResultListFragment fragmentDay, ResultListWeekFragment fragmentWeek, ResultListAllFragment fragmentAll) {
        mValues = items;
        this.fragmentDay = fragmentDay;
        this.fragmentWeek = fragmentWeek;
        this.fragmentAll= fragmentAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).getName());
        // The rank is shown with a trailing dot, so 3 becomes "3.".
        holder.mRankView.setText(Integer.toString(mValues.get(position).getNb())+".");

        // Parse the time (mm.ss.SS or ss.SS) and reformat it as +mm:ss.SS
        SimpleDateFormat sdf = new SimpleDateFormat("mm.ss.SS");
        Date d = null;
        try {
            d = sdf.parse(mValues.get(position).getTime());
            sdf.applyPattern("+mm:ss.SS");
        } catch (ParseException e) {
            sdf = new SimpleDateFormat("ss.SS");
            try {
                d = sdf.parse(mValues.get(position).getTime());
                sdf.applyPattern("+mm:ss.SS");
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        // A time that neither pattern reads is still shown below as it is, with no difference.
        if (d != null) {
            sdf.format(d);

            // TODO Test => set a fixed difference between the contest winner and other contenders
            Date refDate = null;
            try {
                sdf = new SimpleDateFormat("mm.ss.SS");
                refDate = sdf.parse("00.17.89");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Holds the gap between the two times as an absolute number of milliseconds. The
            // comparison below then picks a "+" pattern when d is at or after refDate, and a "-"
            // pattern otherwise.
            long restDatesinMillis = Math.abs(d.getTime() - refDate.getTime());
            Date dIndex = new Date(restDatesinMillis);
            if (d.getTime() >= refDate.getTime())
                sdf = new SimpleDateFormat("+ss.SS");
            else
                sdf = new SimpleDateFormat("-ss.SS");
        }
        // **************************************************

        holder.mTimeView.setText(mValues.get(position).getTime().replaceFirst("\\.",":"));

        // The date string is shown exactly as the server sent it.
        holder.mDateView.setText(mValues.get(position).getDate());

        // Only 1 selects the w drawable; 0 or any other value shows m.
        if(mValues.get(position).getGender() == 1) { //1=women
            holder.mGenderView.setImageResource(R.drawable.w);
        } else {
            holder.mGenderView.setImageResource(R.drawable.m);
        }

        // Get id of the user
        final Context context = holder.mView.getContext();
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Same key and default 0 as the fragment that built the list, so both sides agree on which
        // rows belong to the user.
        int idParticipant  = sp.getInt("id", 0);
        if (mValues.get(position).getId() == idParticipant) {
            holder.mRankView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.mNameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            // Replaces the name set above, so the user's own name never shows on their rows.
            holder.mNameView.setText(R.string.you);
            holder.mShareButton.setVisibility(View.VISIBLE);
            holder.mLibraryButton.setVisibility(View.VISIBLE);
        } else {
            // Colours and buttons are set in both branches because holders are recycled and keep
            // whatever a previous binding set.
            holder.mRankView.setTextColor(Color.parseColor("#555555"));
            holder.mNameView.setTextColor(Color.parseColor("#555555"));
            holder.mShareButton.setVisibility(View.GONE);
            holder.mLibraryButton.setVisibility(View.GONE);

        }

        //========== Video Library Button ==========

        holder.mLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Opens the library with no extras, from whatever context the clicked view belongs
                // to.
                Intent intent = new Intent(context, LibraryActivity.class);
                context.startActivity(intent);
            }
        });

        //========== Share Button ==========

        //Callback on user clicks on share button
        holder.mShareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The three checks do not exclude each other, so each non-null fragment receives
                // the call. "01.23.45" is passed as "01:23.45".
                if (fragmentDay != null) // If we are in the DAY view
                {
                    fragmentDay.showShareDestinationPopup(mValues.get(position).getTime().replaceFirst("\\.",":"));
                }

                if (fragmentWeek != null) // If we are in the WEEK view
                {
                    fragmentWeek.showShareDestinationPopup(mValues.get(position).getTime().replaceFirst("\\.",":"));
                }

                if (fragmentAll != null) // If we are in the ALL view
                {
                    fragmentAll.showShareDestinationPopup(mValues.get(position).getTime().replaceFirst("\\.",":"));
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding only changes their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mTimeView;
        public final TextView mDateView;
        public final ImageView mGenderView;
        public final TextView mRankView;
        public final ImageView mLibraryButton;
        public final ImageView mShareButton;

        /**
         * Reset on every bind, so after recycling it always matches the row now shown.
         */
        public ResultListItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.name);
            mTimeView = view.findViewById(R.id.passage_time);
            mDateView = view.findViewById(R.id.date);
            mGenderView = view.findViewById(R.id.gender);
            mRankView = view.findViewById(R.id.rank);
            mLibraryButton = view.findViewById(R.id.libraryButton);
            mShareButton = view.findViewById(R.id.shareButton);

        }

    }
}
