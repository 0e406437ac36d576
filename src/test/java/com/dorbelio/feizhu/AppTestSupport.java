package com.dorbelio.feizhu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorbelio.server.ShopServer;
import com.dorbelio.service.WebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in on a free loopback port, points WebService.API_URL at it, and drives the main looper. */
public abstract class AppTestSupport {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start(0);
        WebService.API_URL = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Windows start in touch mode, as on a phone that a finger has touched. Out of it (Robolectric's
     * default) a list's setSelection leaves that row selected, and any later layout, such as a row
     * image arriving from the image loader, snaps the list back to it in the middle of a go-top.
     */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets the app's worker threads (requests, page tasks, image loads) end and their answers run on the
     * main looper before the test ends. Robolectric resets the looper between tests; a later answer would
     * run in the next test's start, before its application exists.
     */
    @After
    public void settle() {
        waitFor("the app's worker threads to end", () -> shadowOf(Looper.getMainLooper()).isIdle() && !appWorking());
    }

    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("com.dorbelio.server.")) break;
                if (cls.startsWith("com.dorbelio.") || cls.startsWith("com.nostra13.")) return true;
            }
        }
        return false;
    }

    /** Runs the main looper (and its clock, 100 ms a step) until the condition holds; the app's worker threads run for real. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * A loopback server that WebService.API_URL points at until a request comes: it holds the
     * requests it gets until release(), then answers each with what the shop server (or the given
     * base) answers for it.
     */
    protected static final class Held implements AutoCloseable {
        private final String api = WebService.API_URL;
        private final CountDownLatch arrived = new CountDownLatch(1), released = new CountDownLatch(1), answered = new CountDownLatch(1);
        private final HttpServer http;

        public Held() throws IOException {
            this(WebService.API_URL);
        }

        public Held(String base) throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                arrived.countDown();
                try {
                    released.await();
                    byte[] body = new URL(base + ex.getRequestURI()).openStream().readAllBytes();
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    ex.close();
                    answered.countDown();
                }
            });
            http.start();
            WebService.API_URL = "http://127.0.0.1:" + http.getAddress().getPort();
        }

        /** Runs the main looper and draws the activity until a request is held, then points the app back at the shop server. */
        public void arrived(Activity a) {
            waitFor("a held request", () -> frame(a) && arrived.getCount() == 0);
            WebService.API_URL = api;
        }

        public void release() {
            released.countDown();
        }

        /** Releases the held request and lets its answer go out before the server stops. */
        @Override
        public void close() throws InterruptedException {
            release();
            WebService.API_URL = api;
            if (arrived.getCount() == 0) answered.await(15, TimeUnit.SECONDS);
            http.stop(0);
        }
    }

    /** Draws the window once, as a display frame does: a pager that was told to move settles through it. */
    protected static boolean frame(Activity a) {
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] intent = new Intent[1];
        waitFor("a started activity", () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Builds, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent intentFor(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }
}
