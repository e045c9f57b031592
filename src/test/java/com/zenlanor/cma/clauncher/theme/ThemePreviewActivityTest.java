/*
 * Robolectric tests of ThemePreviewActivity, each getting the activity from the Harness rule and
 * then reading its ViewPager, views and shadows. The pager should hold one page per asset under
 * preview, then a download page and then a notice page. Moving onto the notice page and off it
 * again should fill the stars and then clear them. The launch button is tested against a local
 * ThemeServer that has no apk to offer.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenlanor.cma.clauncher.Harness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemePreviewActivityTest {

    /**
     * Gives each test a new empty folder that JUnit deletes afterwards; only the launch-button
     * test uses it, as the server's folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public Harness harness = new Harness();

    @Test
    public void opensImagePagesThenDownloadAndNotice() throws Exception {
        ThemePreviewActivity activity = harness.open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        String[] assets = activity.getAssets().list("preview");
        // The pager holds one image page per preview asset plus two more; for example, with 3
        // assets the count is 5, index 3 is the DOWNLOAD page and index 4 the NOTICE page.
        assertEquals(assets.length + 2, adapter.getCount());
        assertEquals("preview/" + assets[0], adapter.getItem(0).getArguments().getString("path"));
        assertEquals("DOWNLOAD", adapter.getItem(assets.length).getArguments().getString("type"));
        assertEquals("NOTICE", adapter.getItem(assets.length + 1).getArguments().getString("type"));

        // Checks the bitmap size on the first preview image view found in the pager's view tree.
        ImageView image = (ImageView) pager.findViewById(R.id.preview_theme_image);
        BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
        assertEquals(90, shown.getBitmap().getWidth());
        assertEquals(160, shown.getBitmap().getHeight());
    }

    @Test
    public void noticePageFillsStarsAndLeavingEmptiesThem() throws Exception {
        ThemePreviewActivity activity = harness.open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The notice page is always the last one, at count - 1.
        int notice = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(notice);
        View text = activity.findViewById(R.id.tv_notice2);
        // The notice text is checked through Harness.await, which polls the condition, instead of
        // being read once right after the page change.
        assertTrue(Harness.await(() -> text.getVisibility() == View.VISIBLE));
        for (int id : new int[] {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5}) {
            assertEquals(R.drawable.star_full, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }

        // Going back one page and then idling the main looper runs any work the page change
        // posted; after that the text must be invisible, and star 3 must be empty again (it is the
        // only star checked).
        pager.setCurrentItem(notice - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(R.drawable.star_empty, shadowOf(activity.findViewById(R.id.iv_star3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void launchButtonWithNoApkOnTheServerStartsNothingAndTellsWhy() throws Exception {
        // The server gets the fresh, empty root of the TemporaryFolder, so ThemeServer.latestApk
        // finds no .apk and answers with code 404, which the app must report as a server error.
        ThemeServer server = Harness.startServer(folder.getRoot());
        try {
            ThemePreviewActivity activity = harness.open();
            activity.findViewById(R.id.launch_btn).performClick();
            harness.deliver();
            assertTrue(Harness.await(() -> ShadowToast.shownToastCount() == 1));
            assertEquals(activity.getString(R.string.tip_server_response_error), ShadowToast.getTextOfLatestToast());
            // The click must not have started any service.
            assertNull(shadowOf(activity.getApplication()).peekNextStartedService());
            // ThemeServer.handle logs the path and query of each request, so this checks that the
            // app asked for the latest apk with channel=preview.
            assertTrue(server.requests.contains("/client/apk/getLastestApk.do?channel=preview"));
        } finally {
            server.stop();
        }
    }
}
