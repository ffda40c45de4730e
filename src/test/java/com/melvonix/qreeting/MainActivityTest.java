/*
 * Checks MainActivity's first screen. There are three tabs named Scan, Inbox and Profile, backed
 * by a ViewPager whose adapter gives a scanner, inbox and profile fragment at positions 0 to 2.
 * The action bar shows the logo and the home area but not the title.
 */
package com.melvonix.qreeting;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.melvonix.qreeting.ui.inbox.InboxFragment;
import com.melvonix.qreeting.ui.profile.ProfileFragment;
import com.melvonix.qreeting.ui.scan.ScannerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithScanInboxAndProfileInTabsAndTheLogo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showFrames();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText());
        assertEquals("Inbox", tabs.getTabAt(1).getText());
        assertEquals("Profile", tabs.getTabAt(2).getText());
        // instantiateItem returns the fragment the adapter holds for that position, so this checks
        // the adapter rather than what is on screen.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof ScannerFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof InboxFragment);
        pager.setCurrentItem(2);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof ProfileFragment);

        int options = activity.getSupportActionBar().getDisplayOptions();
        // Only the three masked flags are compared: logo and home must be set and the title flag
        // clear; any other display options are ignored.
        assertEquals(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME, options & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE));
    }
}
