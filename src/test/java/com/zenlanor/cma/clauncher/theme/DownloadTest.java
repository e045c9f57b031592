/*
 * Runs the download flow through ThemePreviewActivity's own buttons against ThemeServer, which
 * serves launcher.apk from a temporary folder through the proxy that Harness sets. Each test waits
 * until mDownloadState, the state DownloadService last reported, reaches a value. It then checks
 * the Download folder under the external files dir for the apk, its .tmp and .cfg files, and the
 * download_record preferences. checkVersion and failDownload bring a task to a known point before
 * a button is clicked.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

import com.zenlanor.cma.clauncher.Harness;
import com.zenlanor.cma.clauncher.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import server.ThemeServer;

/** The download jobs, from ThemePreviewActivity's own buttons against the theme server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The mDownloadState values the tests wait for after a cancel and after a finished download.
     */
    private static final int STATE_CANCEL = 3;

    private static final int STATE_SUCCESS = 6;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from a Random seeded with 2 in open, so each run serves the same 100000 bytes.
     */
    private final byte[] apk = new byte[100000];

    private ThemeServer server;

    @Rule
    public Harness harness = new Harness();

    private ThemePreviewActivity activity;

    private File store;

    @Before
    public void open() throws Exception {
        new Random(2).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "launcher.apk").toPath(), apk);
        server = Harness.startServer(folder.getRoot());
        activity = harness.open();
        store = new File(activity.getExternalFilesDir(null), "Download");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Clicks launch_btn and lets ThemeApiService answer; the download that it starts is not yet delivered. */
    private void checkVersion() throws Exception {
        activity.findViewById(R.id.launch_btn).performClick();
        harness.deliver();
        // The new-task intent stays queued in the shadow application until a later deliver or run
        // hands it over.
        assertTrue(Harness.await(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null));
    }

    /** Starts the download while the server is down, so that it stops with its files in place. */
    private void failDownload() throws Exception {
        checkVersion();
        // The new task is queued but not yet delivered, so it meets a stopped server and fails
        // with its files left in place.
        server.stop();
        assertTrue(harness.run(() -> activity.mDownloadState == DownloadService.STATE_ERROR));
    }

    @Test
    public void launchButtonDownloadsTheLatestApkIntoTheStoreFolder() throws Exception {
        activity.findViewById(R.id.launch_btn).performClick();
        assertTrue(harness.run(() -> activity.mDownloadState == STATE_SUCCESS));
        assertArrayEquals(apk, Files.readAllBytes(new File(store, "launcher.apk").toPath()));
        assertFalse(new File(store, "launcher.apk.tmp").exists());
        assertFalse(new File(store, "launcher.apk.cfg").exists());
    }

    @Test
    public void aNewTaskAsTheFirstCommandShowsItsIconInTheForegroundNotification() throws Exception {
        checkVersion();
        // Created afresh, as after Android stopped it, the service gets the new task before any other command.
        DownloadService fresh = Robolectric.buildService(DownloadService.class).create().get();
        fresh.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        Notification notification = shadowOf(fresh).getLastForegroundNotification();
        assertEquals(R.drawable.ic_launcher_home, notification.icon);
        assertTrue(harness.run(() -> activity.mDownloadState == STATE_SUCCESS));
    }

    @Test
    public void resumeButtonFinishesAStoppedDownloadFromItsSavedOffset() throws Exception {
        store.mkdirs();
        // A full-length .tmp whose first 40000 bytes match the apk and whose remaining bytes are
        // zeros.
        byte[] part = Arrays.copyOf(Arrays.copyOf(apk, 40000), apk.length);
        Files.write(new File(store, "launcher.apk.tmp").toPath(), part);
        // Three ints, the last being the 40000-byte offset that the resumed request must start
        // from.
        try (DataOutputStream cfg = new DataOutputStream(new FileOutputStream(new File(store, "launcher.apk.cfg")))) {
            cfg.writeInt(0);
            cfg.writeInt(0);
            cfg.writeInt(40000);
        }
        failDownload();

        // Opened again, as from the notification: the activity asks the service for its state.
        activity = harness.open();
        // 40000 of 100000 bytes shows as 40.
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.download_progress_bar)).getProgress());
        server = Harness.startServer(folder.getRoot());
        activity.findViewById(R.id.resume_button).performClick();
        assertTrue(harness.run(() -> activity.mDownloadState == STATE_SUCCESS));
        // ThemeServer logs the path and the Range header, so this proves that the download resumed
        // from byte 40000 and did not start over.
        assertTrue(server.requests.contains("/apk/launcher.apk bytes=40000-"));
        // Matching the full MD5 shows that the zeros after byte 40000 were replaced by the served
        // bytes.
        assertEquals(Harness.md5(apk), Harness.md5(Files.readAllBytes(new File(store, "launcher.apk").toPath())));
    }

    @Test
    public void deleteButtonRemovesTheFilesAndTheRecord() throws Exception {
        failDownload();
        assertTrue(new File(store, "launcher.apk.tmp").exists());
        activity.findViewById(R.id.delete_button).performClick();
        assertTrue(harness.run(() -> activity.mDownloadState == STATE_CANCEL));
        assertFalse(new File(store, "launcher.apk.tmp").exists());
        assertFalse(new File(store, "launcher.apk.cfg").exists());
        assertTrue(activity.getSharedPreferences("download_record", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void anApkThatDoesNotMatchItsMd5IsCancelled() throws Exception {
        checkVersion();
        // The version check already reported the old MD5, so the changed first byte makes the
        // downloaded file fail the check, and the task is cancelled with its files removed.
        apk[0]++;
        Files.write(new File(folder.getRoot(), "launcher.apk").toPath(), apk);
        assertTrue(harness.run(() -> activity.mDownloadState == STATE_CANCEL));
        assertFalse(new File(store, "launcher.apk.tmp").exists());
        assertFalse(new File(store, "launcher.apk.cfg").exists());
    }

    @Test
    public void noDownloadWithoutNetworkOrSpace() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, isNetworkAvailable is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.launch_btn).performClick();
        assertTrue(harness.run(() -> ShadowToast.shownToastCount() == 1));
        assertEquals(activity.getString(R.string.tip_newtwork_unavailable), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Leaves a single free block for the store folder, far below the 100000 bytes of the apk.
        ShadowStatFs.registerStats(store, 1, 1, 1);
        activity.findViewById(R.id.launch_btn).performClick();
        assertTrue(harness.run(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(activity.getString(R.string.tip_space_insufficient), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may have requested the apk itself.
        for (String request : server.requests) {
            assertFalse(request, request.startsWith("/apk/"));
        }
    }
}
