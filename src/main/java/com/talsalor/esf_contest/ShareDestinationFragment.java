/*
 * Shows the share-destination popup with share and close buttons for one piece of text. The text
 * comes from the "info" argument and is read in onCreate, before onCreateView attaches the click
 * listeners that use it. Each button checks the host activity when it is clicked and calls the
 * matching shareFacebook, shareTwitter or hideShareDestinationPopup on ResultsActivity or
 * LibraryActivity. Any other host, or no host at all, makes the click do nothing.
 */
package com.talsalor.esf_contest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ShareDestinationFragment extends Fragment {

    public ImageView imageView;
    /**
     * Null when no arguments were given, and "" when the arguments lack the "info" key.
     */
    public String info; // Information to share (time...)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getString("info","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.popup_share_destination, container, false);
        ImageView goFacebook = view.findViewById(R.id.share_fb);
        ImageView goTwitter = view.findViewById(R.id.share_twit);
        ImageView closePopup = view.findViewById(R.id.close_popup);

        goFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Checked when the click happens. A detached fragment returns null here, and
                // instanceof is false for null, so nothing is called.
                if (getActivity() instanceof ResultsActivity) {
                    ResultsActivity parentActivity = (ResultsActivity) getActivity();
                    parentActivity.shareFacebook(info);
                }

                if (getActivity() instanceof LibraryActivity) {
                    LibraryActivity parentActivity = (LibraryActivity) getActivity();
                    parentActivity.shareFacebook(info);
                }
            }
        });
        goTwitter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof ResultsActivity) {
                    ResultsActivity parentActivity = (ResultsActivity) getActivity();
                    parentActivity.shareTwitter(info);
                }
                if (getActivity() instanceof LibraryActivity) {
                    LibraryActivity parentActivity = (LibraryActivity) getActivity();
                    parentActivity.shareTwitter(info);
                }
            }
        });

        // Closing is left to the host activity, which owns the popup's visibility.
        closePopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof ResultsActivity) {
                    ResultsActivity parentActivity = (ResultsActivity) getActivity();
                    parentActivity.hideShareDestinationPopup();
                }
                if (getActivity() instanceof LibraryActivity) {
                    LibraryActivity parentActivity = (LibraryActivity) getActivity();
                    parentActivity.hideShareDestinationPopup();
                }
            }
        });


        return view;
    }

}
