package com.zenlanor.cma.clauncher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ThemeServer;

/** What the tests share: the theme server stand-in and waiting on the main looper. */
public final class Harness {

    /** Starts the stand-in on a free port and points HttpURLConnection's proxy at it. */
    public static ThemeServer startServer(File folder) throws IOException {
        ThemeServer server = ThemeServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        return server;
    }

    /** Idles the main looper, where broadcasts and handler messages land, until the condition holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
