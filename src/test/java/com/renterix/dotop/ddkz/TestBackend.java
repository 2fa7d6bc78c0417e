package com.renterix.dotop.ddkz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in for tests: one server per class loader, the app pointed at it, reset to its seed before each test. */
public class TestBackend {

    private static BackendServer server;

    public static BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.startForApp();
        }
        server.reset();
        return server;
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Stops the server and starts a new one on the same port (for network failures). */
    public static void stopFor(Action whileDown) throws Exception {
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            whileDown.run();
        } finally {
            server = new BackendServer(port);
            server.start();
        }
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The picture at this URL as the app loads it, in base64 (the form the app sends pictures in). */
    public static String picture(String url) throws Exception {
        return Base64.getEncoder().encodeToString(fetch(url));
    }

    /** The body that this URL answers, as a WebView or image loader gets it. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
