/*
 * Shows a pager of preview images from the assets' preview folder, followed by a download page and
 * a notice page, and drives the download of the apk that a version check reports. Clicking
 * launch_btn starts ThemeApiService. Its local broadcast reaches mVersionReceiver, which starts
 * DownloadService with a new task. Binding DownloadService hands it mDownloadHandler, whose
 * messages update mDownloadState, the progress bar and the launch button text. The resume and
 * delete buttons send pause, resume or cancel according to that state. The receiver is registered
 * and the service bound in onCreate, and both are released in onDestroy.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenlanor.cma.clauncher.download.DownloadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemePreviewActivity extends FragmentActivity {

    /**
     * Page arguments in pager order; each Bundle has a "type" and image pages also have a "path".
     * The notice page is always added last, and instantiateItem and onPageSelected rely on that.
     */
    private final List<Bundle> mPages = new ArrayList<Bundle>();

    /**
     * Set only when the pager instantiates the last position; until then onPageSelected ignores
     * selections.
     */
    private PreviewFragment mNoticePage;

    /** The last state that DownloadService reported. */
    int mDownloadState;

    /** Shows the state and progress that DownloadService reports. */
    private final Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the service's state and arg2 goes to the progress bar as is; in DownloadTest
            // a saved offset of 40000 of 100000 bytes shows as 40.
            mDownloadState = msg.arg1;
            ((ProgressBar) findViewById(R.id.download_progress_bar)).setProgress(msg.arg2);
            ((Button) findViewById(R.id.launch_btn)).setText(mDownloadState == DownloadService.STATE_DOWNLOADING
                    ? R.string.bottom_btn_downloading_text : R.string.bottom_btn_text_apply);
        }
    };

    /** Hands DownloadService the handler, then asks it for its state. */
    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.LocalBinder) service).setHandler(mDownloadHandler);
            // Asking for the default task just after the handler is set lets a reopened activity
            // get the current state and progress.
            startService(downloadAction(DownloadService.ACTION_DEFAULT_TASK));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Starts the download of the latest apk that ThemeApiService found, or tells why not. */
    private final BroadcastReceiver mVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only server_code 100 starts a download; url, size and md5 pass to DownloadService as
            // received, with 0 when size is missing.
            if (intent.getIntExtra("server_code", 0) == 100) {
                Intent download = downloadAction(DownloadService.ACTION_NEW_TASK);
                download.putExtra("url", intent.getStringExtra("url"));
                download.putExtra("size", intent.getIntExtra("size", 0));
                download.putExtra("md5", intent.getStringExtra("md5"));
                startService(download);
            } else if (intent.getIntExtra("http_status_code", 0) / 100 == 2) {
                Toast.makeText(context, R.string.tip_server_response_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.tip_http_request_abnormal, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview_activity);

        try {
            // Each asset file becomes a page with path "preview/<name>". If listing fails there
            // are no image pages, but the download and notice pages are still added after this.
            for (String file : getAssets().list("preview")) {
                addPage("IMAGE").putString("path", "preview/" + file);
            }
        } catch (IOException e) {
        }
        addPage("DOWNLOAD");
        addPage("NOTICE");

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PreviewFragment.newInstance(mPages.get(position));
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                // FragmentPagerAdapter reuses an existing fragment here without calling getItem,
                // so capturing it here rather than in getItem also catches the reused fragment.
                if (position == getCount() - 1) {
                    mNoticePage = (PreviewFragment) page;
                }
                return page;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mNoticePage == null) {
                    return;
                }
                // Selecting the last page starts the notice animation; any other page cancels it.
                if (position == mPages.size() - 1) {
                    mNoticePage.startScaleAnimation();
                } else {
                    mNoticePage.cancleScaleAnimation();
                }
            }
        });

        findViewById(R.id.launch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent check = new Intent(ThemePreviewActivity.this, ThemeApiService.class);
                check.setAction("cyou.cma.clauncher.theme.check.version");
                check.putExtra("channel", getString(R.string.channel));
                startService(check);
            }
        });
        findViewById(R.id.resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button pauses a running download and resumes a paused or failed one. In
                // any other state it does nothing.
                if (mDownloadState == DownloadService.STATE_DOWNLOADING) {
                    startService(downloadAction(DownloadService.ACTION_PAUSE_TASK));
                } else if (mDownloadState == DownloadService.STATE_PAUSED
                        || mDownloadState == DownloadService.STATE_ERROR) {
                    startService(downloadAction(DownloadService.ACTION_RESUME_TASK));
                }
            }
        });
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(downloadAction(DownloadService.ACTION_CANCEL_TASK));
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mVersionReceiver,
                new IntentFilter("cyou.cma.clauncher.theme.version.callback"));
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then sets the handler
        // and asks for the state.
        bindService(new Intent(this, DownloadService.class), mDownloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * Every DownloadService command is an int "action" extra on an intent for that service.
     */
    private Intent downloadAction(int action) {
        return new Intent(this, DownloadService.class).putExtra("action", action);
    }

    @Override
    protected void onDestroy() {
        // Unbinds and unregisters so that the destroyed activity stops getting download callbacks
        // and version broadcasts.
        unbindService(mDownloadConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVersionReceiver);
        super.onDestroy();
    }

    private Bundle addPage(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        mPages.add(args);
        return args;
    }
}
