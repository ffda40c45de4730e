/*
 * Builds the main screen as a ViewPager whose adapter creates the scan, inbox and profile
 * fragments by position. A TabLayout is tied to the pager, so the tab labels come from
 * PAGE_TITLES. updateActionBarTitle switches the action bar between a logo and a text title, and
 * other code can call it because it is public.
 */
package com.melvonix.qreeting;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.melvonix.qreeting.ui.inbox.InboxFragment;
import com.melvonix.qreeting.ui.profile.ProfileFragment;
import com.melvonix.qreeting.ui.scan.ScannerFragment;

/**
 * The main screen: Scan, Inbox and Profile pages in a ViewPager with tabs. An opened message is
 * shown in R.id.inbox_container, over the pages.
 */
public class MainActivity extends BaseActivity {

    /**
     * The order must match getItem: index 0 is the scanner, 1 the inbox and 2 the profile. The
     * array's length is also the page count.
     */
    private static final String[] PAGE_TITLES = {"Scan", "Inbox", "Profile"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A nonzero drawable with an empty title starts the screen in logo mode.
        updateActionBarTitle(R.drawable.title_logo, "");

        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 gets a profile fragment; getCount keeps positions
                // between 0 and 2.
                if (position == 0) {
                    // No QR code id is passed here, unlike ScannerActivity, which passes its
                    // "messageQRCodeID" extra.
                    return ScannerFragment.newInstance(null);
                } else if (position == 1) {
                    return InboxFragment.newInstance();
                }
                return ProfileFragment.newInstance();
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * With a drawable the action bar shows it as the logo and no title; with 0 it shows the title.
     */
    public void updateActionBarTitle(int drawableRes, String title) {
        ActionBar actionBar = getSupportActionBar();
        if (drawableRes != 0) {
            actionBar.setLogo(drawableRes);
        }
        // Example: updateActionBarTitle(0, "Inbox") leaves the logo resource as it was but hides
        // it and shows the text Inbox. A nonzero drawable shows the logo and hides the text,
        // though the title is still stored.
        actionBar.setDisplayShowHomeEnabled(drawableRes != 0);
        actionBar.setDisplayUseLogoEnabled(drawableRes != 0);
        actionBar.setDisplayShowTitleEnabled(drawableRes == 0);
        actionBar.setTitle(title);
    }
}
