package com.ixnotia.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import stub.shopapi.ShopApiServer;

/** Starts the shop API stand-in (http 80, https 443) with a data file (path from the project folder), and waits for the app's answers. */
public class ShopServer extends ExternalResource {
    private final String dataFile;
    public ShopApiServer server;

    public ShopServer(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Throwable {
        File base = new File(System.getProperty("ixnotia.basedir", "."));
        server = new ShopApiServer(new File(base, dataFile), new File(base, "stubs/shopapi/routes.json"));
        server.start(80);
        server.startHttps(443);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the screen has not got that far yet
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }
}
