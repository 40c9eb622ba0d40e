package com.lorrilix.minitv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.minitv.activities.MainActivity;
import com.lorrilix.minitv.activities.SplashActivity;
import com.lorrilix.minitv.stub.StubBackend;
import com.lorrilix.minitv.utils.ApiConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests and the launcher: the stand-in backend on a free port with the app pointed
 * at it, the app's start, and waiting on the main looper for Volley's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubBackend backend;
    private HttpServer fixedServer;

    @Before
    public void startBackend() throws IOException {
        backend = StubBackend.start();
        ApiConstants.BASE_URL = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
    }

    /** Points the app at a server that answers every request with body. */
    protected void serveOnly(String body) throws IOException {
        fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixedServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedServer.start();
        ApiConstants.BASE_URL = "http://localhost:" + fixedServer.getAddress().getPort() + "/";
    }

    /** Starts the launcher, follows it into MainActivity, and waits until Home lists items. */
    protected MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> homeList(main).getCount() > 1);
        return main;
    }

    protected static ListView homeList(MainActivity main) {
        return main.findViewById(R.id.listView);
    }

    protected static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_screen_title)).getText().toString();
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
