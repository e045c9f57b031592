/*
 * Renders each pager page of ThemePreviewActivity to a PNG under target, numbered from 1, for
 * looking at the screens. Native graphics mode makes Robolectric draw real pixels. Each page is
 * selected without smooth scrolling, and the looper is idled for about four seconds. The whole
 * decor view is then drawn into an ARGB bitmap.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlanor.cma.clauncher.Harness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start: opens ThemePreviewActivity and writes target/preview-page-N.png for each page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStart {

    @Rule
    public Harness harness = new Harness();

    @Test
    public void writePages() throws Exception {
        ThemePreviewActivity activity = harness.open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        View screen = activity.getWindow().getDecorView();
        // The count is the image pages listed from the assets plus the download and notice pages,
        // so the number of files follows the assets.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 40; i++) {// lets the notice animation finish
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View text = activity.findViewById(R.id.tv_notice2);
            if (text != null) {// a draw by hand runs at drawing time 0, before the text's scale-in starts
                text.clearAnimation();
            }
            // The bitmap takes the decor view's size after setup, so the bottom buttons and
            // progress bar are drawn along with the pager.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/preview-page-" + (page + 1) + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
