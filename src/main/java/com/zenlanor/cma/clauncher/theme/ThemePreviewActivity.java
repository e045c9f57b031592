package com.zenlanor.cma.clauncher.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemePreviewActivity extends FragmentActivity {

    private final List<Bundle> mPages = new ArrayList<Bundle>();

    private PreviewFragment mNoticePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_preview_activity);

        try {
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
                if (position == mPages.size() - 1) {
                    mNoticePage.startScaleAnimation();
                } else {
                    mNoticePage.cancleScaleAnimation();
                }
            }
        });
    }

    private Bundle addPage(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        mPages.add(args);
        return args;
    }
}
