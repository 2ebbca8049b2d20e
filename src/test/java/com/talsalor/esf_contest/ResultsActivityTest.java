/*
 * Robolectric tests of ResultsActivity against the stub server. They cover tab contents and order,
 * the best time, entries with missing fields, the gender menu, sharing from an own row, error
 * snackbars, and teardown before the answers arrive. openResults stores racer 12 in "pref" as the
 * login does and keeps the controller, so a recreated activity can be reached. list waits for a
 * tab's adapter, and bind and rows read rows through the adapter's own holders. DATA and the
 * helpers are static so LibraryActivityTest can reuse them.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.talsalor.esf_contest.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest
{
    /** Racer 12 is the app's own, with passages of today, of this week and older. */
    static final String[] DATA = {
            "racer\t12\tAnna\tMartin\t1\t000012",
            "racer\t13\tLucas\tBernard\t0\t000013",
            "racer\t14\tEmma\tDubois\t1\t000014",
            "passage\t12\t00.58.12\t" + daysAgo(0),
            "passage\t13\t00.55.40\t" + daysAgo(0),
            "passage\t14\t01.02.03\t" + daysAgo(3),
            "passage\t12\t01.05.77\t" + daysAgo(3),
            "passage\t12\t00.50.00\t" + daysAgo(30)};

    private HttpServer server;
    /**
     * After the menu recreates the activity, menuFiltersByGenderAndOpensPrivacy reads the new
     * instance through this controller.
     */
    static ActivityController<ResultsActivity> controller;

    @Before
    public void everyone()
    {
        // selectedGender is static and would otherwise carry a filter over from an earlier test.
        ResultsActivity.selectedGender = -1;
    }

    @After
    public void stopServer()
    {
        if (server != null)
            server.stop(0);
    }

    /** ResultsActivity as IntroActivity opens it, for racer 12. */
    static ResultsActivity openResults()
    {
        // commit writes before setup, so the tabs that fetch while the activity is created already
        // see racer 12.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putInt("id", 12).putString("rfid", "000012").commit();
        controller = Robolectric.buildActivity(ResultsActivity.class).setup();
        return controller.get();
    }

    /** The list of one tab, once its answer has arrived. */
    static RecyclerView list(final ResultsActivity activity, final Class<? extends Fragment> tab) throws InterruptedException
    {
        // A one-element array lets the lambda set a result, since lambdas capture only effectively
        // final locals.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // Only created pages have fragments; at open these are the day tab and its neighbour,
            // the week tab.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (tab.isInstance(fragment) && fragment.getView() != null)
                    list[0] = fragment.getView().findViewById(R.id.list);
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    static ResultsRecyclerViewAdapter.ViewHolder bind(RecyclerView list, ResultsRecyclerViewAdapter.ViewHolder holder, int position)
    {
        ResultsRecyclerViewAdapter adapter = (ResultsRecyclerViewAdapter) list.getAdapter();
        // A null holder gets a fresh one; passing an existing holder imitates a recycled row.
        if (holder == null)
            holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** Each row as "rank name time". */
    private static List<String> rows(RecyclerView list)
    {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            ResultsRecyclerViewAdapter.ViewHolder row = bind(list, null, i);
            rows.add(row.mRankView.getText() + " " + row.mNameView.getText() + " " + row.mTimeView.getText());
        }
        return rows;
    }

    private static String bestTime(ResultsActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.bestTimeTextView)).getText().toString();
    }

    @Test
    public void tabsListOwnPassagesFirst() throws Exception
    {
        server = startStub(DATA);
        ResultsActivity activity = openResults();

        assertEquals(Arrays.asList("2. You 00:58.12", "1. Lucas B 00:55.40"), rows(list(activity, ResultListFragment.class)));
        // While the day tab is shown, the best time is racer 12's best of today. After the
        // all-time tab is selected, it becomes the 30-day-old 00:50.00.
        assertEquals("00:58.12", bestTime(activity));
        assertEquals(Arrays.asList("2. You 00:58.12", "4. You 01:05.77", "1. Lucas B 00:55.40", "3. Emma D 01:02.03"),
                rows(list(activity, ResultListWeekFragment.class)));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The all-time fragment exists only after tab 2 is selected, because ViewPager by default
        // keeps just the current page and its neighbours.
        assertEquals(Arrays.asList("1. You 00:50.00", "3. You 00:58.12", "5. You 01:05.77", "2. Lucas B 00:55.40", "4. Emma D 01:02.03"),
                rows(list(activity, ResultListAllFragment.class)));
        assertEquals("00:50.00", bestTime(activity));
    }

    @Test
    public void entriesWithoutSurnameOrHundredthsAreListed() throws Exception
    {
        // Racer 15 has an empty surname, and racer 12 has a time of "58" with no hundredths. The
        // expected rows show "58" unchanged and ranked first, and "Lea " with a second space where
        // the initial would be. Both passages are from today, so all three tabs must show the same
        // rows.
        server = startStub("racer\t12\tAnna\tMartin\t1\t000012", "racer\t15\tLea\t\t1\t000015",
                "passage\t15\t00.59.10\t" + daysAgo(0), "passage\t12\t58\t" + daysAgo(0));
        ResultsActivity activity = openResults();
        List<String> rows = Arrays.asList("1. You 58", "2. Lea  00:59.10");
        assertEquals(rows, rows(list(activity, ResultListFragment.class)));
        assertEquals(rows, rows(list(activity, ResultListWeekFragment.class)));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals(rows, rows(list(activity, ResultListAllFragment.class)));
    }

    @Test
    public void menuFiltersByGenderAndOpensPrivacy() throws Exception
    {
        server = startStub(DATA);
        ResultsActivity activity = openResults();
        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        assertEquals(PdfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The filter recreates the activity, and the looper idle lets that run. For women the week
        // tab holds racer 12's two passages, ranked 1st and 3rd, ahead of racer 14's, ranked 2nd.
        shadowOf(activity).clickMenuItem(R.id.menu_women);
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertEquals(Arrays.asList("1. You 00:58.12", "3. You 01:05.77", "2. Emma D 01:02.03"),
                rows(list(activity, ResultListWeekFragment.class)));
    }

    @Test
    public void ownRowSharesItsTime() throws Exception
    {
        server = startStub(DATA);
        ResultsActivity activity = openResults();
        RecyclerView day = list(activity, ResultListFragment.class);

        // A holder that showed another racer's row and is bound again to an own row.
        ResultsRecyclerViewAdapter.ViewHolder row = bind(day, bind(day, null, 1), 0);
        assertEquals(View.VISIBLE, row.mLibraryButton.getVisibility());
        assertEquals(View.VISIBLE, row.mShareButton.getVisibility());

        row.mShareButton.performClick();
        assertShares(activity, "00:58.12");
    }

    /** The share popup is shown, and Facebook, Twitter and close do their part with the text. */
    static void assertShares(android.app.Activity activity, String text) throws Exception
    {
        // The popup fragment is added by a fragment transaction, so its buttons appear only after
        // that transaction runs.
        waitFor(() -> activity.findViewById(R.id.share_fb) != null);
        View popup = activity.findViewById(R.id.popupContainer);
        assertEquals(View.VISIBLE, popup.getVisibility());

        activity.findViewById(R.id.share_fb).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the Facebook-bound intent in EXTRA_INTENT.
        Intent facebook = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(text, facebook.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.share_twit).performClick();
        // The tweet composer is expected to start an ACTION_SEND intent with the prefixed text.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("Check out my downhill time at ESF Le Grand-Bornand: " + text, tweet.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.close_popup).performClick();
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void failuresShowSnackbars() throws Exception
    {
        server = startFailing();
        ResultsActivity activity = openResults();
        // Each tab's fetch gets a non-successful answer, so the retry message is expected.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "AN ERROR OCCURED. PLEASE RETRY."));

        refuseConnections();
        // A second activity opened while connections are refused must show the connection message.
        ResultsActivity offline = openResults();
        waitFor(() -> shows(offline.getWindow().getDecorView(), "ERROR, PLEASE CHECK YOUR CONNECTION"));
    }

    @Test
    public void leavingBeforeTheAnswersArriveDoesNotCrash() throws Exception
    {
        // Exceptions thrown on OkHttp's threads reach the default handler, so they are collected
        // here, in a thread-safe list. The previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try
        {
            // An answer with a list, an HTTP error, and a connection that is dropped unanswered.
            for (int status : new int[] {200, 500, 0})
            {
                CountDownLatch release = new CountDownLatch(1);
                // startHeld keeps each answer back until release is counted down. Status 0 starts
                // the server with 200, but the server is stopped before release, so the connection
                // drops unanswered.
                server = startHeld(Math.max(status, 200), release);
                ResultsActivity activity = openResults();
                ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
                // Three requests means the day, week and all-time tabs have all fetched.
                waitFor(() -> receivedRequests.get() == 3);
                // The activity is destroyed while all three answers are still held back.
                controller.pause().stop().destroy();
                if (status == 0)
                    server.stop(0);
                release.countDown();
                // The sleep lets the callbacks run on OkHttp's threads, and idling the looper then
                // runs any UI work they posted for the destroyed activity.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                server.stop(0);
            }
            assertEquals(Collections.emptyList(), crashes);
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
