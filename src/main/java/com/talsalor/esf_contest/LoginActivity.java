/*
 * Reads a first name, a last name and a gender choice, refuses an empty name on the spot, and
 * otherwise sends all three as a GET through HTTPRun. The answer arrives on OkHttp's thread, so
 * every screen change is posted back with runOnUiThread. On success the id and rfid from the JSON
 * body are committed to "pref" before IntroActivity starts and this activity finishes. An HTTP
 * error status or a failed connection shows a Snackbar and leaves the user on the form.
 */
package com.talsalor.esf_contest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.talsalor.esf_contest.http.HTTPRun;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the racer's account, or finds it by name, and stores its id and rfid in the "pref"
 * preferences that the rest of the app reads.
 */
public class LoginActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        final EditText prenomView = findViewById(R.id.prenom);
        final EditText nomView = findViewById(R.id.nom);
        final RadioGroup genderView = findViewById(R.id.gender);

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both fields are trimmed, so a name of only spaces, such as " ", counts as empty
                // and is refused like a blank one.
                String prenom = prenomView.getText().toString().trim();
                String nom = nomView.getText().toString().trim();
                // The first name is checked first, so when both are empty only that field gets the
                // error, and no request is sent.
                if (prenom.isEmpty())
                {
                    prenomView.setError(getString(R.string.required));
                    return;
                }
                if (nom.isEmpty())
                {
                    nomView.setError(getString(R.string.required));
                    return;
                }
                // 0 for men and 1 for women, the values the result rows read.
                int gender = (genderView.getCheckedRadioButtonId() == R.id.women) ? 1 : 0;
                login(prenom, nom, gender);
            }
        });
    }

    private void login(String prenom, String nom, int gender)
    {
        try
        {
            // Encoding keeps spaces, '&' and accented letters such as "Zoé" from breaking the
            // query; gender is always 0 or 1 here. The catch below covers the IOException that
            // runGet declares and the UnsupportedEncodingException that encode can throw.
            String url = "http://contest.example/login?prenom=" + URLEncoder.encode(prenom, "UTF-8") + "&nom=" + URLEncoder.encode(nom, "UTF-8") + "&gender=" + gender;

            HTTPRun.runGet(url, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // OkHttp calls back on its own thread, and views may only be touched on the
                    // main thread.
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
                    if (response.isSuccessful())
                    {
                        try
                        {
                            // The body can be read only once. Non-JSON text or a missing "id" or
                            // "rfid" key throws JSONException, which is only printed, so no
                            // message appears and the form stays open.
                            JSONObject json = new JSONObject(response.body().string());
                            // commit() writes synchronously, so the id and rfid are stored before
                            // IntroActivity and the screens after it read them.
                            getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                                    .putInt("id", json.getInt("id"))
                                    .putString("rfid", json.getString("rfid"))
                                    .commit();

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    startActivity(new Intent(LoginActivity.this, IntroActivity.class));
                                    // Finishing removes the login form from the back stack, so
                                    // Back from the intro does not return to it.
                                    finish();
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
                        // This branch never reads the body, so closing the response frees its
                        // connection for the shared client.
                        response.close();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Snackbar.make(findViewById(android.R.id.content), "AN ERROR OCCURED. PLEASE RETRY.", Snackbar.LENGTH_LONG).show();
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
}
