package ca.elvenix.SmartBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.BackendStandIn;

/**
 * Test helper around the backend stand-in (stubs/src/main/java/stubserver/BackendStandIn.java):
 * one server per JVM on the configured port (system property backend.port, default 8089, the
 * app's api_url). Call {@link #reset()} in @Before; read the server's state (trips, boardings,
 * positions, tokens, files, seed) through the returned object.
 */
public final class TestBackend {

    /** Where the running copy leaves its stop action; a copy of this class in another Robolectric sandbox finds it there. */
    private static final String KEY = "smartbus.testbackend.stop";

    private static BackendStandIn server;
    private static Runnable stopper;

    private TestBackend() {
    }

    /** The running stand-in, started on first use (or again if another sandbox's copy took the port). */
    public static synchronized BackendStandIn server() {
        if (server == null || System.getProperties().get(KEY) != stopper) {
            Object other = System.getProperties().get(KEY);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            // Another test run on this machine may hold the port for a while: wait for it.
            for (int tries = 0; ; tries++) {
                try {
                    server = new BackendStandIn().start(Integer.getInteger("backend.port", 8089));
                    break;
                } catch (IOException e) {
                    if (tries == 600) {
                        throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + Integer.getInteger("backend.port", 8089), e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        throw new IllegalStateException(stop);
                    }
                }
            }
            final BackendStandIn mine = server;
            stopper = mine::stop;
            System.getProperties().put(KEY, stopper);
        }
        return server;
    }

    /** Starts the stand-in if needed and resets it to the seed (state and token lifetime). */
    public static synchronized BackendStandIn reset() {
        BackendStandIn s = server();
        s.reset();
        return s;
    }

    /** Lifetime of every token, issued or not; 0 makes them all lapse now. Reset restores the setting. */
    public static void setTokenLifetimeSeconds(long seconds) {
        server().setTokenLifetimeMillis(seconds * 1000);
    }

    /** Runs the main looper, where Retrofit and the stand-ins call back, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(null, condition);
    }

    /** The same, naming what was awaited when it fails. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
