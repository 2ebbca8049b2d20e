/*
 * Runs the stub server with the shared results data plus three video lines, and opens
 * ResultsActivity for racer 12. The test then follows the library button of the first day row into
 * LibraryActivity and checks the video list and its share popup. Helpers and DATA come from
 * ResultsActivityTest and ServerSupport.
 */
package com.talsalor.esf_contest;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.talsalor.esf_contest.ResultsActivityTest.*;
import static com.talsalor.esf_contest.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest
{
    private HttpServer server;

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void listsOwnVideosAndSharesOne() throws Exception
    {
        // The expected count of 2 and the two dates checked below match the first and third lines,
        // which share their third field. The second line differs in that field and is expected to
        // be left out.
        String[] videos = {
                "video\t501\t1614000012\thttp://videos.example/501.mp4\t99\t\t2026-12-14 10:02:30\thttp://videos.example/501-t.jpg\thttp://videos.example/501.jpg",
                "video\t502\t1614000013\thttp://videos.example/502.mp4\t99\t\t2026-12-14 10:10:30\thttp://videos.example/502-t.jpg\thttp://videos.example/502.jpg",
                "video\t503\t1614000012\thttp://videos.example/503.mp4\t99\t\t2026-12-15 09:00:00\thttp://videos.example/503-t.jpg\thttp://videos.example/503.jpg"};
        // The video lines are appended to a copy, so DATA keeps its racers and passages, and the
        // static array used by other tests stays unchanged.
        String[] data = Arrays.copyOf(DATA, DATA.length + videos.length);
        System.arraycopy(videos, 0, data, DATA.length, videos.length);
        server = startStub(data);

        ResultsActivity results = openResults();
        // Row 0 of the day tab is racer 12's own row, the only kind expected to show a library
        // button. Its click starts LibraryActivity, and that intent is used to build it.
        bind(list(results, ResultListFragment.class), null, 0).mLibraryButton.performClick();
        Intent open = shadowOf(results).getNextStartedActivity();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, open).setup().get();

        RecyclerView list = library.findViewById(R.id.video_list);
        // The adapter is set only once the server's answer has arrived, so the test polls for it.
        waitFor(() -> list.getAdapter() != null);
        VideosRecyclerViewAdapter adapter = (VideosRecyclerViewAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        VideosRecyclerViewAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("2026-12-14 10:02:30", row.mDateView.getText().toString());
        // Rebinding the same holder to row 1 also replaces its share listener, so the click below
        // shares video 503's url.
        adapter.onBindViewHolder(row, 1);
        assertEquals("2026-12-15 09:00:00", row.mDateView.getText().toString());

        row.mShareButton.performClick();
        assertShares(library, "http://videos.example/503.mp4");
    }
}
