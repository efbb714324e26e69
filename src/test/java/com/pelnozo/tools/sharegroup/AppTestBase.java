/*
 * Gives each Robolectric screen test a new StubServer on a port the system picks, points the app
 * at it through the api.base system property, and records every uncaught thread exception in
 * crashes. Tests launch activities through controller, run the main looper with waitFor until
 * worker results arrive, and read screens back as text lists with texts. startServer runs before
 * each test and stopServer after it, so helpers that use server or api.base only work inside a
 * test body. crashes is static and shared: it is cleared at each start and checked by
 * awaitThreads.
 */
package com.pelnozo.tools.sharegroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every screen test shares: the backend stand-in on a free port with api.base pointing the app
 * at it, bounded waits for the app's worker threads, and the texts a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    /** What threads died of during the test: on Android an uncaught exception ends the app. */
    static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so repeated runs do not collide;
        // server.port() reports the port it chose.
        server = StubServer.start(0);
        // This is set before any activity launches so the app reads this address; stopServer
        // clears it so it does not carry over into the next test.
        System.setProperty("api.base", "http://127.0.0.1:" + server.port());
        crashes.clear();
        // Replaces the process-wide default handler so that a crash in a worker thread is recorded
        // rather than lost; awaitThreads turns any recorded crash into a test failure.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.base");
    }

    /** Runs the main looper until condition holds (worker threads post their answers there); fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock rather than looper time, because the worker threads run
        // in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so posted results run first; a condition that
            // already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This fails only after a check made past the deadline, so the condition always gets
            // one last look.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives worker threads real time to make progress between runs of
                // the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts activity class with intent's extras, as the app's own startActivity would, and makes it visible. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** As launch, with the controller that later leaves (destroys) or recreates the screen as Android does. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // setClass overwrites any component already in the intent, so an intent taken from follow
        // resolves to cls.
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        // setup drives the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted to the main looper.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Runs job as on a device below API 23, where storage permissions are granted at install time. */
    public static void belowApi23(Runnable job) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static final, so ReflectionHelpers overwrites it by reflection; the finally
        // block restores the old value even if job throws, so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            job.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** An api.base where nothing answers, as when the network is down. */
    public static String unreachableBase() throws IOException {
        // Binding to port 0 and closing at once gives a port that was just free and now has no
        // listener, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort();
    }

    /** An image URL whose download breaks off midway: a 200 whose body ends before its last chunk. */
    public static String brokenDownload(String name) throws IOException {
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // Every connection gets a 200 header announcing chunked transfer and one 10-byte chunk,
        // then the socket closes without the final zero-length chunk, so a reader sees the body
        // end early.
        Thread answers = new Thread(() -> {
            while (true) {
                try (Socket c = socket.accept()) {
                    // A single read consumes the request head; its content is ignored.
                    c.getInputStream().read(new byte[8192]);
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // Any IO error ends the loop; the socket is never closed, so the daemon flag
                    // keeps this thread from holding the JVM open.
                    return;
                }
            }
        });
        answers.setDaemon(true);
        answers.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/" + name;
    }

    /** Waits, running the main looper, until no thread of type is left, and fails if a thread died meanwhile. */
    public static void awaitThreads(Class<? extends Thread> type) {
        // All live threads are scanned on each round, and instances of subclasses of type count as
        // well.
        waitFor(type.getSimpleName() + " to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
        // One more idle delivers whatever the last thread posted before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Pulls layout down as a user does: the spinner shows and the screen's refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection; this depends on the library's field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The activity the given one last started, launched for real. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity also removes the intent from the queue, so a second call returns
        // the next intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        try {
            // Loads the class named in the intent's component and launches it with the same
            // intent, keeping the extras.
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The non-empty texts of the shown TextViews (buttons included) under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
