/*
 * Lists the user's videos. onCreate builds a query from the rfid stored in the "pref" preferences
 * and sends it through HTTPRun. It then turns the JSON array reply into VideosListItem entries,
 * shown by a VideosRecyclerViewAdapter that is handed this activity. The public methods
 * showShareDestinationPopup, shareFacebook and shareTwitter each take a link.
 * showShareDestinationPopup and hideShareDestinationPopup both work on the popupContainer frame.
 * The Up button in the action bar acts as Back.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talsalor.esf_contest.http.HTTPRun;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);

        setTitle(getResources().getString(R.string.my_videos));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These locals are final so that the network callbacks created below can still reach them
        // after onCreate returns.
        final RecyclerView recyclerView = findViewById(R.id.video_list);
        final LibraryActivity activity = this;

        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The rfid is read from the same "pref" file the rest of the app uses, with an empty
        // string as the fallback.
        String rfid = prefs.getString("rfid", "");

        // The rfid is appended to the tagit parameter after a fixed prefix. The return list names
        // the fields the server should send for each video.
        String url = "http://engine2.snapmyride.com/api/ext.php?site=99&module=&page=1&tagit=1614"+rfid+"&return=id_video;tagit;url_video;site;module;date;url_thumbnail;url_photo";
        Log.d("url", url);

        try
        {
            HTTPRun.runGet(url, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Views may only be touched on the main thread, so the error Snackbar is
                    // posted there rather than shown from the callback.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Snackbar.make(findViewById(android.R.id.content), "ERROR, PLEASE CHECK YOUR CONNECTION", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // An unsuccessful status only closes the response. No message is shown in that
                    // case and the list stays empty.
                    if (response.isSuccessful())
                    {
                        // string() reads the whole body and closes it, so the branch below needs
                        // no explicit close.
                        final String responseStr = response.body().string();
                        try
                        {
                            final JSONArray json = new JSONArray(responseStr);

                            final List<VideosListItem> videos = new ArrayList<VideosListItem>();

                            // Each array element must carry url_video, url_photo, url_thumbnail
                            // and date. An element missing any of them throws inside its own try,
                            // so it alone is skipped and the rest are still listed.
                            for (int i = 0; i < json.length(); i++)
                            {
                                try
                                {
                                    JSONObject video = json.getJSONObject(i);

                                    VideosListItem v = new VideosListItem(video.getString("url_video"), video.getString("url_photo"), video.getString("url_thumbnail"), video.getString("date"));
                                    videos.add(v);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Parsing runs in the callback, and only the adapter swap is posted to
                            // the main thread, where the RecyclerView may be changed.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    recyclerView.setAdapter(new VideosRecyclerViewAdapter(videos, activity));
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            // A body that is not a JSON array ends here, with a logged trace and
                            // no adapter set.
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        response.close();
                    }
                }
            });
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears whatever the container held, then adds a fresh ShareDestinationFragment that gets the
     * link under the "info" argument key.
     */
    public void showShareDestinationPopup(String url)
    {
        FrameLayout frame = findViewById(R.id.popupContainer);
        frame.setVisibility(View.VISIBLE);
        frame.removeAllViews();

        Fragment newFragment = new ShareDestinationFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("info", url);
        newFragment.setArguments(bundle);

        // The transaction goes on the back stack, so Back pops the popup fragment.
        // commitAllowingStateLoss lets the commit happen even after the activity state has been
        // saved.
        ft.add(R.id.popupContainer, newFragment).addToBackStack(null).commitAllowingStateLoss();

        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
        frame.startAnimation(startAnimation);
    }

    /**
     * Only the container's visibility and animation change here. The fragment that
     * showShareDestinationPopup added is not removed by this method.
     */
    public void hideShareDestinationPopup()
    {
        FrameLayout frame = findViewById(R.id.popupContainer);
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        frame.startAnimation(startAnimation);
        frame.setVisibility(View.GONE);
    }

    public void shareFacebook(String url)
    {
        // A plain-text send intent carrying the link, limited to the one package set below and
        // wrapped in a chooser titled with share_your_score.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        share.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_your_score)));
    }

    public void shareTwitter(String url)
    {
        // The tweet text is a fixed sentence followed by the link, and the composer is shown
        // straight away.
        TweetComposer.Builder builder = new TweetComposer.Builder(this)
                .text("Check out my downhill time at ESF Le Grand-Bornand: " + url);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's Home/Up item is handled like the Back key. Any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
