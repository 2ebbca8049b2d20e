/*
 * Shows the week's results list for the user saved in the "pref" preferences. Once the activity
 * exists, it builds a query from the saved participant id and ResultsActivity.selectedGender and
 * sends it through HTTPRun.runGet. The OkHttp callback reads and parses the JSON array on the
 * network thread, then switches to the UI thread to build ResultListItem rows, with the user's own
 * rows first. Those rows go into a ResultsRecyclerViewAdapter that holds this fragment as its week
 * view. A share click in the list then comes back to showShareDestinationPopup, which passes it on
 * to the host ResultsActivity.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ResultListWeekFragment extends Fragment {

    /**
     * Set in onCreateView and read in onActivityCreated, so onCreateView must run first; it is
     * null before then.
     */
    View fragmentView = null;
    /**
     * A negative value means no gender filter; it is copied from ResultsActivity.selectedGender
     * each time onActivityCreated runs.
     */
    int gender = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_one, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Final so the UI-thread runnable inside the callback can set its adapter once the data
        // arrives.
        final RecyclerView recyclerView = fragmentView.findViewById(R.id.list);

        SharedPreferences sp = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Falls back to 0 when no id has been saved, and the request is still sent with that
        // value.
        final int idParticipant = sp.getInt("id", 0);

        gender = ResultsActivity.selectedGender;
        // The gender parameter is only added for values of 0 or more: id 42 with gender 1 makes
        // the query end in "id=42&gender=1", while gender -1 makes it end in "id=42".
        String url = "http://contest-results.example/get_passages?period=week&id="+idParticipant+(gender>=0?"&gender="+gender:"");

        // Inside the anonymous Callback, "this" is the callback, so the fragment is captured here
        // to hand to the adapter.
        final ResultListWeekFragment fragment = this;
        try {
            HTTPRun.runGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on OkHttp's thread, and the fragment may have been detached since the request.
                    final FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Container is here only to search for the view tag that corresponds to the main content
                            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR, PLEASE CHECK YOUR CONNECTION", Snackbar.LENGTH_LONG).show();
                        }
                    });

                }

                //Changes UI, so runOnUi Thread
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Null once the user has left the screen; the answer is then dropped.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        response.close();
                        return;
                    }
                    // On a non-success status the body is never read; the response is closed and
                    // an error Snackbar is shown instead.
                    if (response.isSuccessful())
                    {
                        // Reads the whole body here, off the UI thread, because string() does
                        // network I/O and consumes the body.
                        final String responseStr = response.body().string();
                        try {
                            // A body that is not a JSON array lands in the catch below; the list
                            // is then left unchanged and no message is shown.
                            final JSONArray json = new JSONArray(responseStr);

                            // Filled only inside the UI-thread runnable, so the two passes and
                            // setAdapter see the same list in order.
                            final List<ResultListItem> passages = new ArrayList<ResultListItem>();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first pass picks out only the user's own rows, so they
                                    // head the list whatever their server position.
                                    for (int i=0; i<json.length(); i++) {
                                        try {
                                            JSONObject passageJson = json.getJSONObject(i);
                                            int currentIdParticipant = Integer.parseInt(passageJson.getString("id_participant"));

                                            // You
                                            if (currentIdParticipant == idParticipant)
                                            {
                                                // The name is the first name, a space and the first
                                                // letter of the last name, so "A" with "Bcd" gives
                                                // "A B". Math.min keeps substring in range: an empty
                                                // last name gives "A ". The rank is i + 1, the
                                                // position in the server array, so a row moved to
                                                // the top keeps its server rank.
                                                ResultListItem passage = new ResultListItem(
                                                        currentIdParticipant,
                                                        passageJson.getString("prenom")+" "+passageJson.getString("nom").substring(0, Math.min(1, passageJson.getString("nom").length())),
                                                        i + 1,
                                                        passageJson.getString("temps"),
                                                        passageJson.getString("date"),
                                                        passageJson.getInt("gender")
                                                );
                                                passages.add(passage);

                                            }
                                        } catch (JSONException e) {
                                            // A row that lacks a field is skipped, and the loop
                                            // goes on with the next one.
                                            e.printStackTrace();
                                        }
                                    }

                                    // Others
                                    for (int i=0; i<json.length(); i++) {
                                        try {
                                            JSONObject passageJson = json.getJSONObject(i);
                                            int currentIdParticipant = Integer.parseInt(passageJson.getString("id_participant"));

                                            if (currentIdParticipant != idParticipant)
                                            {
                                                ResultListItem passage = new ResultListItem(
                                                        currentIdParticipant,
                                                        passageJson.getString("prenom")+" "+passageJson.getString("nom").substring(0, Math.min(1, passageJson.getString("nom").length())),
                                                        i + 1,
                                                        passageJson.getString("temps"),
                                                        passageJson.getString("date"),
                                                        passageJson.getInt("gender")
                                                );
                                                passages.add(passage);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Only the week slot is filled, so the adapter's share clicks
                                    // reach this fragment and not a day or all view.
                                    recyclerView.setAdapter(new ResultsRecyclerViewAdapter(passages, null, fragment,null));
                                }
                            });




                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // Closed here because the body is never consumed on this path.
                        response.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shown on the activity's R.id.container view, not on the content
                                // root used in onFailure.
                                Snackbar.make(activity.findViewById(R.id.container), "AN ERROR OCCURED. PLEASE RETRY.", Snackbar.LENGTH_LONG).show();
                            }
                        });


                    }


                }
            });
        } catch (IOException e) {
            // Covers an IOException thrown by runGet itself when the call is made, not by the
            // request's later failure.
            e.printStackTrace();
        }
    }


    //=========== MANAGES THE SHARE DESTINATION MENU ===========

    /**
     * Calls a method in the parent activity to show the "share destination menu" (Facebook - Twitter)
     * @param time the information to share (time in this case)
     */
    public void showShareDestinationPopup(String time)
    {
        // The cast expects a ResultsActivity host; any other host throws ClassCastException, and a
        // detached fragment gives a null activity.
        ResultsActivity parentActivity = (ResultsActivity) getActivity();
        parentActivity.showShareDestinationPopup(time);
    }


}
