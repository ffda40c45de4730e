/*
 * Robolectric tests of the login component as LoginExampleActivity hosts it. One test drives the
 * real VDTLoginController against the test server inherited from AppTest and waits on toasts and
 * on the activity finishing. Three tests hand in a RecordingController and check the dialogs and
 * the exact calls it recorded. The sign-up test hands in no controller and checks form validation,
 * the server's verification code and back navigation. The example helper sets the controller
 * between create and start.
 */
package com.melvonix.aptlogincomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.melvonix.aptlogincomponent.example.LoginExampleActivity;
import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.api.VDTLoginController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13 to 16 through the component as the example joins it.
 */
public class APTLoginComponentTest extends AppTest {

    /**
     * A caller's controller that notes each call; Facebook fails as it does with no app.
     */
    private static class RecordingController extends APTLoginController {
        /**
         * Each call is recorded as its method name followed by its arguments, so a test can
         * compare the whole list as one string.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void signUp(String username, String password, HashMap<String, Object> attributes, APTLoginControllerListener listener) {
            calls.add("signUp " + username + " " + password);
        }

        @Override
        public void signUpWithFacebook(Activity activity, APTLoginControllerListener listener) {
            calls.add("signUpWithFacebook");
        }

        @Override
        public void login(String username, String password, APTLoginControllerListener listener) {
            calls.add("login " + username + " " + password);
        }

        @Override
        public void loginWithFacebook(Activity activity, APTLoginControllerListener listener) {
            calls.add("loginWithFacebook");
            // Reports the failure at once, inside the click, so the error dialog is already
            // showing when the test checks it.
            listener.onComplete(null, false, new Exception("Facebook is not installed"));
        }

        @Override
        public void resetPassword(String email, APTLoginControllerListener listener) {
            calls.add("resetPassword " + email);
            // Completes with success at once.
            listener.onComplete(null, true, null);
        }
    }

    private LoginExampleActivity example(APTLoginController controller) {
        // create() runs on its own first, so the controller can be set before start and resume.
        ActivityController<LoginExampleActivity> example = Robolectric.buildActivity(LoginExampleActivity.class).create();
        if (controller != null) {
            example.get().setLoginController(controller);
        }
        example.start().postCreate(null).resume().visible();
        // Runs the work posted to the main looper, such as pending fragment transactions, before
        // the test looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return example.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginCallsTheControllerWithTheTypedValuesAndReportsToTheListener() throws Exception {
        // Requests a verification code for 60123456789 from the test server, so that number has a
        // code and 60198765432 does not.
        server.call("GetVerificationCode", new JSONObject().put("MobileNo", "60123456789"));
        VDTLoginController controller = new VDTLoginController(app);
        final LoginExampleActivity activity = example(controller);
        type(activity, R.id.usernameEditText, "Aisyah Rahman");
        // The number typed as the password is the one the controller's messages name below.
        type(activity, R.id.passwordEditText, "60198765432");
        activity.findViewById(R.id.loginButton).performClick();
        // The progress dialog is showing while the request is out, before any answer comes back.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A number with no code requested fails with this toast.
        assertEquals("No verification code was requested for 60198765432", ShadowToast.getTextOfLatestToast());

        // The right number, with no code set on the controller, gets the wrong-code toast.
        type(activity, R.id.passwordEditText, "60123456789");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong verification code for 60123456789".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // With the code the server issued, login succeeds and the example activity finishes.
        controller.setVerificationCode(server.verificationCode("60123456789"));
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void anEmptyFieldShowsTheErrorDialogAndCallsNothing() {
        RecordingController controller = new RecordingController();
        LoginExampleActivity activity = example(controller);
        type(activity, R.id.usernameEditText, "aisyah");
        // The password stays empty, so validation stops the login before the controller is
        // reached.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(activity.getString(R.string.login_required_input_validation_message), dialogMessage());
        assertTrue(controller.calls.isEmpty());
    }

    @Test
    public void resetPasswordPassesTheTypedEmail() {
        RecordingController controller = new RecordingController();
        LoginExampleActivity activity = example(controller);
        activity.findViewById(R.id.resetPasswordButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("aisyah@example.com");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the e-mail typed in the dialog reaches the controller.
        assertEquals("[resetPassword aisyah@example.com]", controller.calls.toString());
    }

    @Test
    public void aFailedFacebookLoginShowsItsMessage() {
        RecordingController controller = new RecordingController();
        LoginExampleActivity activity = example(controller);
        activity.findViewById(R.id.facebookLoginButton).performClick();
        // The controller's failure message is shown as the dialog's message.
        assertEquals("Facebook is not installed", dialogMessage());
        assertEquals("[loginWithFacebook]", controller.calls.toString());
    }

    @Test
    public void signUpOpensInContentViewChecksTheFormAndBackReturns() throws Exception {
        // No controller is handed in here, yet the sign up below still reaches the test server.
        final LoginExampleActivity activity = example(null);
        activity.findViewById(R.id.signUpButton).performClick();
        // The sign-up fragment goes into contentView through a fragment transaction that needs the
        // looper to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentView) instanceof APTSignUpFragment);

        type(activity, R.id.usernameEditText, "Aisyah Rahman");
        type(activity, R.id.passwordEditText, "60123456789");
        // The repeat password is still empty, so the required-input check fails first.
        activity.findViewById(R.id.signUpButton).performClick();
        assertEquals(activity.getString(R.string.signup_required_input_validation_message), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Differs from the password only in its last digit, to trip the match check.
        type(activity, R.id.repeatPasswordEditText, "60123456780");
        activity.findViewById(R.id.signUpButton).performClick();
        assertEquals(activity.getString(R.string.signup_password_match_validation_message), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Neither failed attempt got a code issued for the number.
        assertNull(server.verificationCode("60123456789"));

        type(activity, R.id.repeatPasswordEditText, "60123456789");
        activity.findViewById(R.id.signUpButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A code existing for the number shows that the sign up went through.
                return server.verificationCode("60123456789") != null;
            }
        });

        // Back pops the sign-up fragment, and the idle call lets the pop finish before the check.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentView) instanceof LoginExampleActivity.LoginFragment);
    }
}
