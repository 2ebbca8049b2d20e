/*
 * Robolectric tests of LoginActivity against a local server from ServerSupport. Empty names are
 * refused without a request, and a known racer and a new one each get their id and rfid stored in
 * "pref" and IntroActivity opened. An HTTP error and a refused connection each show their
 * Snackbar. fill builds a fresh activity, types the names, picks the gender radio and taps login.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.talsalor.esf_contest.ServerSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private HttpServer server;

    @After
    public void stopServer()
    {
        // server is null if starting it threw before the assignment.
        if (server != null)
            server.stop(0);
    }

    private LoginActivity fill(String prenom, String nom, boolean women)
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.prenom)).setText(prenom);
        ((EditText) activity.findViewById(R.id.nom)).setText(nom);
        activity.findViewById(women ? R.id.women : R.id.men).performClick();
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void emptyNameIsRefusedWithoutRequest() throws Exception
    {
        server = startFailing();
        // The last name " " is empty after trimming, so only that field gets an error.
        LoginActivity activity = fill("Anna", " ", true);
        assertNotNull(((EditText) activity.findViewById(R.id.nom)).getError());
        activity = fill("", "Martin", true);
        assertNotNull(((EditText) activity.findViewById(R.id.prenom)).getError());
        // The wait gives a stray asynchronous request time to reach the server before the count of
        // 0 is trusted.
        Thread.sleep(200);
        assertEquals(0, receivedRequests.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void knownAndNewRacersGetTheirIdsAndOpenIntro() throws Exception
    {
        // The stub knows racers 12 and 13 only.
        server = startStub("racer\t12\tAnna\tMartin\t1\t000012", "racer\t13\tLucas\tBernard\t0\t000013");
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);

        LoginActivity activity = fill("Anna", "Martin", true);
        // finish runs on the UI thread after the asynchronous answer, so the test polls for it.
        waitFor(activity::isFinishing);
        assertEquals(12, pref.getInt("id", 0));
        assertEquals("000012", pref.getString("rfid", ""));
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This racer is not in the stub, and the stub is expected to answer with id 14 and rfid
        // "000014". Those values overwrite racer 12's in "pref".
        activity = fill("Zoé", "Petit", true);
        waitFor(activity::isFinishing);
        assertEquals(14, pref.getInt("id", 0));
        assertEquals("000014", pref.getString("rfid", ""));
    }

    @Test
    public void failuresShowSnackbars() throws Exception
    {
        server = startFailing();
        LoginActivity activity = fill("Anna", "Martin", true);
        // The failing server answers, but not with success, so the response branch shows its retry
        // message.
        waitFor(() -> shows(activity.getWindow().getDecorView(), "AN ERROR OCCURED. PLEASE RETRY."));

        // With connections refused, OkHttp calls onFailure, which shows the connection message.
        refuseConnections();
        LoginActivity offline = fill("Anna", "Martin", true);
        waitFor(() -> shows(offline.getWindow().getDecorView(), "ERROR, PLEASE CHECK YOUR CONNECTION"));
        // A failed login must keep the form open.
        assertTrue(!offline.isFinishing());
    }
}
