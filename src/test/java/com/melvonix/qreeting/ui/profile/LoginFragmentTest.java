/*
 * Drives sign-in end to end under Robolectric. The inbox page of MainActivity starts
 * LoginActivity, which checks the mobile number and moves to an activation step. That step
 * compares the code the test server issued, then saves the user. The app, the fake server and
 * helpers such as waitFor, dialogMessage and clickDialogButton come from AppTest. Each stage waits
 * for the screen to change before asserting, because the screen only moves on once the server has
 * answered.
 */
package com.melvonix.qreeting.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends AppTest {

    @Test
    public void signingInFromTheInboxActivatesAndSavesTheUser() throws Exception {
        // Fixes the device id so the final assertion can check that activation reports this same
        // value to the server as DeviceID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1f3a27b4e05d68");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.main_pager)).setCurrentItem(1);
        // Page 1 of the pager is the inbox; idling the main looper lets its fragment lay out
        // before its login button is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.inbox_btn_login).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_tv_name)).setText("Aisyah Rahman");
        ((EditText) login.findViewById(R.id.login_tv_mobile)).setText("01234567890");
        login.findViewById(R.id.login_btn_proceed).performClick();
        // A number written as "01234567890" is refused with a dialog; the positive button closes
        // it so later clicks are not blocked behind it.
        assertEquals(login.getString(R.string.login_mobile_number_error), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) login.findViewById(R.id.login_tv_mobile)).setText("+60 12-345 6789");
        // The number with a plus, spaces and a hyphen is accepted and is shown back on the
        // confirmation view as digits only, so "+60 12-345 6789" becomes "60123456789".
        login.findViewById(R.id.login_btn_proceed).performClick();
        final View step2 = login.findViewById(R.id.login_layout_step2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step2.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("User Activation", login.getTitle().toString());
        assertEquals("60123456789", ((TextView) login.findViewById(R.id.login_tv_mobile_confirmation)).getText().toString());

        String code = server.verificationCode("60123456789");
        // Swaps only the first digit, so the wrong code keeps the real one's length: "483920"
        // becomes "183920", and a code starting with 1 gets 2 instead.
        String wrongCode = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        ((EditText) login.findViewById(R.id.login_tv_code)).setText(wrongCode);
        login.findViewById(R.id.login_btn_activate).performClick();
        assertEquals(login.getString(R.string.login_verification_mismatch), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A failed activation must leave nobody signed in.
        assertNull(VDTRestAPI.getInstance(app).getCurrentUser());

        ((EditText) login.findViewById(R.id.login_tv_code)).setText(code);
        login.findViewById(R.id.login_btn_activate).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("Aisyah Rahman", VDTRestAPI.getInstance(app).getCurrentUser().getFullName());
        assertEquals("60123456789", VDTRestAPI.getInstance(app).getCurrentUser().getMobileNo());
        assertEquals("9c1f3a27b4e05d68", server.user("60123456789").getString("DeviceID"));

        // Pausing and resuming makes MainActivity pick up the newly saved user, after which the
        // inbox hides its login prompt.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.inbox_login_layout).getVisibility());
        // The user is also stored as JSON under USER_JSON_RECORD, in preferences named after
        // VDTRestAPI's simple class name.
        assertTrue(app.getSharedPreferences(VDTRestAPI.class.getSimpleName(), 0).getString("USER_JSON_RECORD", "").contains("Aisyah Rahman"));
    }

    @Test
    public void anAnswerThatArrivesAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_tv_name)).setText("Aisyah Rahman");
        ((EditText) login.get().findViewById(R.id.login_tv_mobile)).setText("60123456789");
        // The server answers once the screen is gone.
        synchronized (server) {
            login.get().findViewById(R.id.login_btn_proceed).performClick();
            login.pause().stop().destroy();
        }
        // No assertion follows. The test passes only if handling the late answer on the destroyed
        // screen throws nothing during this second of idling.
        idleForASecond();
    }
}
