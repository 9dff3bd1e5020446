package com.galvabex.work;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvabex.work.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Base of the app's tests: the stand-in server (one per JVM), reset before each test. */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void resetServer() {
        server = StubServer.instance();
        server.reset();
    }

    /** Idles the main looper until done holds or ms pass; returns done's last value. */
    public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
