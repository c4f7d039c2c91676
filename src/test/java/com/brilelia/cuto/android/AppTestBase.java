package com.brilelia.cuto.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.stubs.WallpaperServer;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against WallpaperServer on this machine, started once, and
 * resets the app's singletons, which outlive a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static WallpaperServer server;
    private static int port;

    static {
        try {
            server = WallpaperServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = URI.create(server.endpoint()).getPort();
        System.setProperty(WallpaperServer.ENDPOINT_PROPERTY, server.endpoint());
    }

    /** The server goes down, as the remote API would, until the test ends. */
    protected static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        // frames run as the tests move the clock, so that endless animations can't hold the looper
        ShadowChoreographer.setPaused(true);
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDownApp() throws IOException {
        Glide.tearDown();
        Logger.clearLogAdapters();
        if (server == null) {
            server = WallpaperServer.start(port);
        }
    }

    /** Runs the main looper, and its clock, until the condition holds while background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("Timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The shown view below root whose text is the given one, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
