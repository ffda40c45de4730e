/*
 * Checks the profile page, the pager's third tab. It shows the signed-in user read-only and lets
 * the user edit and save name, gender, state and location. It discards edits when the user leaves
 * mid-edit, and shows a login prompt when nobody is signed in. Tests that need a user sign in
 * through AppTest before building MainActivity with openProfilePage.
 */
package com.melvonix.qreeting.ui.profile;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTest {

    /**
     * Page index 2 is the profile tab; showFrames runs pending UI work so the fragment's views
     * exist when the caller looks them up.
     */
    private MainActivity openProfilePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        showFrames();
        return activity;
    }

    @Test
    public void editAndSaveSendsTheProfile() throws Exception {
        signIn("60123456789", "Aisyah Rahman");
        final MainActivity activity = openProfilePage();
        final EditText name = (EditText) activity.findViewById(R.id.profile_tv_name);
        assertEquals("Aisyah Rahman", name.getText().toString());
        // Profile fields stay disabled until the edit menu item is chosen.
        assertFalse(name.isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        showFrames();
        assertTrue(name.isEnabled());
        name.setText("Aisyah Binti Rahman");
        activity.findViewById(R.id.profile_btn_male).performClick();
        Spinner state = (Spinner) activity.findViewById(R.id.profile_spinner);
        // Spinner position 12 is the entry that the later assertion reads back from the saved user
        // as "Selangor".
        state.setSelection(12);
        giveLocationFix(3.139, 101.687);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving ends by disabling the fields again, so the test waits for that before reading the
        // saved user.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !name.isEnabled();
            }
        });
        assertEquals("Aisyah Binti Rahman", VDTRestAPI.getInstance(app).getCurrentUser().getFullName());
        assertEquals("Selangor", VDTRestAPI.getInstance(app).getCurrentUser().getState());
        assertEquals("Male", VDTRestAPI.getInstance(app).getCurrentUser().getGender());
    }

    @Test
    public void leavingThePageWhileEditingAsksToSave() throws Exception {
        signIn("60123456789", "Aisyah Rahman");
        MainActivity activity = openProfilePage();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        showFrames();
        EditText name = (EditText) activity.findViewById(R.id.profile_tv_name);
        name.setText("Someone Else");
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(0);
        showFrames();
        // Moving to page 0 with unsaved edits raises the save prompt instead of leaving silently.
        assertEquals(activity.getString(R.string.edit_profile_message), dialogMessage());

        // The negative answer drops the edit: the name returns to the stored value and editing
        // ends.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Aisyah Rahman", name.getText().toString());
        assertFalse(name.isEnabled());
    }

    @Test
    public void signedOutShowsTheLoginPrompt() {
        MainActivity activity = openProfilePage();
        // There is no signIn here, so the page shows its login layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_login_layout).getVisibility());
    }
}
