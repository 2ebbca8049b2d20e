/*
 * Binds a list of VideosListItem to item_video rows, each showing the item's date, with a share
 * button that hands the item's video url to LibraryActivity.showShareDestinationPopup.
 */
package com.talsalor.esf_contest;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the video library: the video's date and a share button that opens the activity's share
 * popup with the video's url.
 */
public class VideosRecyclerViewAdapter extends RecyclerView.Adapter<VideosRecyclerViewAdapter.ViewHolder> {

    private final List<VideosListItem> mValues;
    private final LibraryActivity activity;

    public VideosRecyclerViewAdapter(List<VideosListItem> items, LibraryActivity activity) {
        // The list is kept by reference, so later changes to the caller's list show up once the
        // adapter is notified.
        mValues = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The listener is set again on every bind, replacing the one a recycled holder had from
        // its earlier item, so a click always shares the url of the row now shown.
        final VideosListItem video = mValues.get(position);
        holder.mDateView.setText(video.getDate());

        holder.mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showShareDestinationPopup(video.getUrlVideo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mDateView;
        public final ImageView mShareButton;

        public ViewHolder(View view) {
            super(view);
            mDateView = view.findViewById(R.id.date);
            mShareButton = view.findViewById(R.id.shareButton);
        }
    }
}
