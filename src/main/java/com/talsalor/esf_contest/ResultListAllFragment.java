/*
 * Requests passages with period=all, optionally filtered by the gender selected in
 * ResultsActivity, and lists them with the stored participant's own passages first. onCreateView
 * keeps the inflated view in fragmentView. onActivityCreated, which runs afterwards, reads the
 * list from that view, builds the query and sends it through HTTPRun. The reply is parsed on the
 * callback thread, and the list is built on the UI thread, where the host's best-time label is
 * also set. showShareDestinationPopup forwards to the host activity, which must be a
 * ResultsActivity.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsalor.esf_contest.http.HTTPRun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultListAllFragment extends Fragment
{
    /**
     * Set in onCreateView and read in onActivityCreated. That order is what makes the list view
     * reachable there.
     */
    View fragmentView = null;
    /**
     * A value of -1 or any negative value means no gender filter. It is overwritten from
     * ResultsActivity each time the fragment's activity is created.
     */
    int gender = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_one, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final RecyclerView recyclerView = fragmentView.findViewById(R.id.list);
        final ResultListAllFragment fragment = this;

        // The participant id comes from the shared "pref" file, and 0 is used when none has been
        // stored.
        final int idParticipant = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("id", 0);

        // The gender is read from a static field of ResultsActivity, so this fragment and
        // ResultListFragment share the same selection.
        gender = ResultsActivity.selectedGender;

        // The gender parameter is added only for values of 0 or more. For example, id 12 with
        // gender 1 gives ...period=all&id=12&gender=1, and gender -1 ends the query at the id.
        String url = "http://contest.example/get_passages?period=all&id="+idParticipant+((gender >= 0) ? "&gender="+gender : "");

        Log.d("tag", url);

        try
        {
            HTTPRun.runGet(url, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Runs on OkHttp's thread, and the fragment may have been detached since the request.
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR, PLEASE CHECK YOUR CONNECTION", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // Null once the user has left the screen; the answer is then dropped.
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                    {
                        response.close();
                        return;
                    }
                    if (response.isSuccessful())
                    {
                        // string() reads and closes the body. The JSONArray is then built here,
                        // off the main thread.
                        final String responseStr = response.body().string();
                        try
                        {
                            final JSONArray json = new JSONArray(responseStr);

                            final List<ResultListItem> passages = new ArrayList<ResultListItem>();

                            // The list items are built inside the UI-thread runnable, because the
                            // same pass also writes to the host activity's best-time TextView.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This holds the first time seen among the participant's own
                                    // passages, in the server's order, and it guards the label so
                                    // it is written only once.
                                    String bestTime = null;

                                    // The participant's own passages come first
                                    for (int i = 0; i < json.length(); ++i)
                                    {
                                        try
                                        {
                                            JSONObject passage = json.getJSONObject(i);

                                            // id_participant arrives as a string and is parsed
                                            // before being compared with the stored id.
                                            int currentIdParticipant = Integer.parseInt(passage.getString("id_participant"));

                                            if (currentIdParticipant == idParticipant)
                                            {
                                                // The name is the first name plus the first letter
                                                // of the surname. The Math.min bound keeps substring
                                                // valid when the surname is empty, leaving just the
                                                // first name and a trailing space. nb is i+1, the
                                                // 1-based position in the server's array, so an own
                                                // passage at index 4 shows 5 even though it is
                                                // listed first.
                                                ResultListItem r = new ResultListItem(currentIdParticipant, passage.getString("prenom") + " " + passage.getString("nom").substring(0, Math.min(1, passage.getString("nom").length())), i+1, passage.getString("temps"), passage.getString("date"), passage.getInt("gender"));
                                                passages.add(r);

                                                if (bestTime == null)
                                                {
                                                    bestTime = passage.getString("temps");
                                                    TextView bestTimeView = activity.findViewById(R.id.bestTimeTextView);
                                                    // Only the first dot is replaced, so a temps of
                                                    // 52.31 is shown as 52:31.
                                                    bestTimeView.setText(bestTime.replaceFirst("\\.", ":"));
                                                }
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The second pass adds everyone else's passages in server
                                    // order after the participant's own passages. Each keeps its
                                    // original i+1 position.
                                    for (int i = 0; i < json.length(); ++i)
                                    {
                                        try
                                        {
                                            JSONObject passage = json.getJSONObject(i);

                                            int currentIdParticipant = Integer.parseInt(passage.getString("id_participant"));

                                            if (currentIdParticipant != idParticipant)
                                            {
                                                ResultListItem r = new ResultListItem(currentIdParticipant, passage.getString("prenom") + " " + passage.getString("nom").substring(0, Math.min(1, passage.getString("nom").length())), i+1, passage.getString("temps"), passage.getString("date"), passage.getInt("gender"));
                                                passages.add(r);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    // This fragment goes in the adapter's fourth constructor slot
                                    // with the other two left null, whereas ResultListFragment
                                    // passes itself in the first slot.
                                    recyclerView.setAdapter(new ResultsRecyclerViewAdapter(passages, null, null, fragment));
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        response.close();
                        // For an error status the Snackbar is anchored to R.id.container, while a
                        // connection failure uses the content root.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Snackbar.make(activity.findViewById(R.id.container), "AN ERROR OCCURED. PLEASE RETRY.", Snackbar.LENGTH_LONG).show();
                            }
                        });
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
     * Requires the fragment to be attached to a ResultsActivity. The cast fails for any other
     * host.
     */
    public void showShareDestinationPopup(String time)
    {
        ((ResultsActivity)getActivity()).showShareDestinationPopup(time);
    }
}
