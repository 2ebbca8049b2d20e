package com.talsalor.esf_contest;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.ContestServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts servers in-process on free ports and sends the app's requests to them through the JVM's
 * proxy settings; waits for OkHttp's answers to reach the main looper.
 */
final class ServerSupport
{
    static final AtomicInteger receivedRequests = new AtomicInteger();

    /** The stub contest server on the test's own tab-separated lines. */
    static HttpServer startStub(String... lines) throws IOException
    {
        Path file = Files.createTempFile("contest", ".tsv");
        Files.write(file, Arrays.asList(lines));
        return proxyTo(ContestServer.start(0, file));
    }

    /** A server that answers every request with HTTP 500 and counts them. */
    static HttpServer startFailing() throws IOException
    {
        return startHeld(500, new CountDownLatch(0));
    }

    /** A server that counts each request and holds it until released, then answers with this status and an empty list. */
    static HttpServer startHeld(int status, CountDownLatch release) throws IOException
    {
        receivedRequests.set(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            receivedRequests.incrementAndGet();
            try
            {
                release.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        server.start();
        return proxyTo(server);
    }

    /** Sends requests to a port where nothing listens. */
    static void refuseConnections() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    private static HttpServer proxyTo(HttpServer server)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** "yyyy-MM-dd HH:mm:ss" of now less some days, as the server's data holds dates. */
    static String daysAgo(int days)
    {
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether a TextView under root shows exactly this text. */
    static boolean shows(View root, String text)
    {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }
}
