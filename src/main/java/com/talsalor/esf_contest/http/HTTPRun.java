/*
 * Sends GET requests asynchronously through one static OkHttpClient, so every caller shares its
 * connection pool and dispatcher.
 */
package com.talsalor.esf_contest.http;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs the app's HTTP requests on one shared OkHttpClient; the callback is called on OkHttp's own
 * thread.
 */
public class HTTPRun
{
    private static final OkHttpClient client = new OkHttpClient();

    public static void runGet(String url, Callback callback) throws IOException
    {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and the callback later receives either onResponse or onFailure.
        client.newCall(request).enqueue(callback);
    }
}
