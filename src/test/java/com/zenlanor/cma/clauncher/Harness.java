package com.zenlanor.cma.clauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenlanor.cma.clauncher.download.DownloadService;
import com.zenlanor.cma.clauncher.theme.ThemeApiService;
import com.zenlanor.cma.clauncher.theme.ThemePreviewActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ThemeServer;

/**
 * Plays Android's part for the tests: it binds DownloadService's own binder, hands the service intents
 * that the app starts to their services, and idles the main looper, where broadcasts and handler
 * messages land. As a rule, it destroys the activities that it opened, so that none of them hears a
 * later test's broadcasts. The theme server is the stand-in in stubs/server.
 */
public final class Harness extends ExternalResource {

    /**
     * One service instance serves the whole test, and both bound activities and delivered commands
     * reach this same object.
     */
    public final DownloadService download = Robolectric.buildService(DownloadService.class).create().get();

    private final ShadowApplication app;

    private final List<ActivityController<ThemePreviewActivity>> opened = new ArrayList<>();

    /** The device has room in the store folder; a test may register less. */
    public Harness() {
        Application context = RuntimeEnvironment.getApplication();
        app = shadowOf(context);
        // bindService hands out this binder, so the activity talks to the same instance that
        // deliver feeds.
        app.setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService.class),
                download.onBind(null));
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 10000, 10000, 10000);
    }

    /** Opens ThemePreviewActivity, the app's start, and lets it get DownloadService's state. */
    public ThemePreviewActivity open() throws InterruptedException {
        ActivityController<ThemePreviewActivity> controller = Robolectric.buildActivity(ThemePreviewActivity.class).setup();
        opened.add(controller);
        // The activity starts ACTION_DEFAULT_TASK once it connects. Waiting until nothing is left
        // queued means that command has been delivered.
        run(() -> app.peekNextStartedService() == null);
        return controller.get();
    }

    @Override
    protected void after() {
        for (ActivityController<ThemePreviewActivity> controller : opened) {
            // Runs in lifecycle order. destroy unbinds the activity and unregisters its version
            // receiver.
            controller.pause().stop().destroy();
        }
    }

    /** Hands each service intent that the app started to its service, as Android does. */
    public void deliver() {
        // Drains the queue, including intents that the delivered commands start while this loop
        // runs.
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(ThemeApiService.class.getName())) {
                // Each intent gets a freshly created ThemeApiService.
                Robolectric.buildService(ThemeApiService.class, intent).create().startCommand(0, 1);
            } else if (intent.hasExtra("action")) {// not the bind intent, which Robolectric lists too
                download.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Delivers started services and idles the main looper until the condition holds. */
    public boolean run(BooleanSupplier condition) throws InterruptedException {
        return await(() -> {
            deliver();
            // Idles after delivering, so broadcasts and handler messages posted by the services
            // reach the activity before the check.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Starts the stand-in on a free port and points HttpURLConnection's proxy at it. */
    public static ThemeServer startServer(File folder) throws IOException {
        ThemeServer server = ThemeServer.start(0, folder);
        // Through the proxy, http urls on any host reach the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        return server;
    }

    /** Idles the main looper until the condition holds, ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once more after the limit, so the result reflects the latest
        // state.
        long end = System.currentTimeMillis() + 10000;
        do {
            // idleFor advances the looper clock and runs delayed work. The sleep gives other
            // threads, such as the server, real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    public static String md5(byte[] bytes) throws Exception {
        // Same hex form as DownloadUtil.checkMd5: 32 digits with leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
