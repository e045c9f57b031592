package com.zenlanor.cma.clauncher.theme;

import static com.zenlanor.cma.clauncher.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenlanor.cma.clauncher.Harness;
import com.zenlanor.cma.clauncher.download.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensImagePagesThenDownloadAndNotice() throws Exception {
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        String[] assets = activity.getAssets().list("preview");
        assertEquals(assets.length + 2, adapter.getCount());
        assertEquals("preview/" + assets[0], adapter.getItem(0).getArguments().getString("path"));
        assertEquals("DOWNLOAD", adapter.getItem(assets.length).getArguments().getString("type"));
        assertEquals("NOTICE", adapter.getItem(assets.length + 1).getArguments().getString("type"));

        ImageView image = (ImageView) pager.findViewById(R.id.preview_theme_image);
        BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
        assertEquals(90, shown.getBitmap().getWidth());
        assertEquals(160, shown.getBitmap().getHeight());
    }

    @Test
    public void noticePageFillsStarsAndLeavingEmptiesThem() throws Exception {
        ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        int notice = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(notice);
        View text = activity.findViewById(R.id.tv_notice2);
        long end = System.currentTimeMillis() + 10000;
        while (text.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, text.getVisibility());
        for (int id : new int[] {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5}) {
            assertEquals(R.drawable.star_full, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }

        pager.setCurrentItem(notice - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(R.drawable.star_empty, shadowOf(activity.findViewById(R.id.iv_star3).getBackground()).getCreatedFromResId());
    }

    /** Clicks launch_btn and runs the ThemeApiService intent that it started against the stand-in. */
    private ShadowApplication clickLaunch() throws Exception {
        ThemeServer server = Harness.startServer(folder.getRoot());
        try {
            ThemePreviewActivity activity = Robolectric.buildActivity(ThemePreviewActivity.class).setup().get();
            activity.findViewById(R.id.launch_btn).performClick();
            ShadowApplication app = shadowOf(activity.getApplication());
            Intent check = app.getNextStartedService();
            assertEquals("cyou.cma.clauncher.theme.check.version", check.getAction());
            Robolectric.buildService(ThemeApiService.class, check).create().startCommand(0, 1);
            await(() -> app.peekNextStartedService() != null || ShadowToast.getLatestToast() != null);
            assertTrue(server.requests.contains("/client/apk/getLastestApk.do?channel=preview"));
            return app;
        } finally {
            server.stop();
        }
    }

    @Test
    public void launchButtonStartsTheDownloadOfTheLatestApk() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        Files.write(new File(folder.getRoot(), "launcher-3.apk").toPath(), apk);

        Intent download = clickLaunch().getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(DownloadService.ACTION_NEW_TASK, download.getIntExtra("action", -1));
        assertEquals("http://api.theme-host.example/apk/launcher-3.apk", download.getStringExtra("url"));
        assertEquals(apk.length, download.getIntExtra("size", 0));
        assertEquals(Harness.md5(apk), download.getStringExtra("md5"));
    }

    @Test
    public void launchButtonWithNoApkOnTheServerStartsNothingAndTellsWhy() throws Exception {
        assertNull(clickLaunch().peekNextStartedService());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_server_response_error),
                ShadowToast.getTextOfLatestToast());
    }
}
