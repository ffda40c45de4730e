/*
 * Feeds camera frames to the scanner view on MainActivity and checks the resulting status text,
 * description and buttons. The cases are a genuine code, an unknown code, a frame with no code, a
 * missing location fix, a stopped server and disabled location providers. openScanPage builds the
 * activity and caches those views in fields, so each test calls it before feeding frames. A
 * location fix or server change is set up first where a test depends on it. The last test follows
 * the compose button through the sign-in and overwrite prompts.
 */
package com.melvonix.qreeting.ui.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.ui.profile.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScannerFragmentTest extends AppTest {

    /**
     * Set by openScanPage; the tests read these fields only after calling it.
     */
    private MainActivity activity;
    private VDTScannerView scannerView;
    private TextView status;
    private TextView description;
    private ImageButton rescan;
    private ImageButton compose;

    private void openScanPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager's fragments lay out so the lookups below find their views.
        shadowOf(Looper.getMainLooper()).idle();
        scannerView = (VDTScannerView) activity.findViewById(R.id.scanner_zxingview);
        status = (TextView) activity.findViewById(R.id.scanner_status);
        description = (TextView) activity.findViewById(R.id.scanner_tv_description);
        rescan = (ImageButton) activity.findViewById(R.id.scanner_ib_rescan);
        compose = (ImageButton) activity.findViewById(R.id.scanner_ib_compose);
    }

    @Test
    public void aGenuineItemEnablesCompose() throws Exception {
        giveLocationFix(3.139, 101.687);
        openScanPage();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        waitForText(description, "Dark Chocolate Truffle");
        // A genuine item shows the genuine status and enables both compose and rescan.
        assertEquals(activity.getString(R.string.scan_product_genuine), status.getText().toString());
        assertTrue(compose.isEnabled());
        assertTrue(rescan.isEnabled());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessageAndRescanStartsTheCameraAgain() throws Exception {
        giveLocationFix(3.139, 101.687);
        openScanPage();
        feedFrame(scannerView, qrFrame("NOT-OUR-CODE"));
        waitForText(description, "This QR code is not recognised");
        assertFalse(compose.isEnabled());
        assertTrue(rescan.isEnabled());
        // After a result the view holds no camera until rescan is pressed.
        assertEquals(null, camera(scannerView));

        // Rescan opens the camera again, disables itself and returns the status to the scan title.
        rescan.performClick();
        assertNotNull(camera(scannerView));
        assertFalse(rescan.isEnabled());
        assertEquals(activity.getString(R.string.scan_qr_title), status.getText().toString());
    }

    @Test
    public void aFrameWithNoCodeChangesNothing() throws Exception {
        openScanPage();
        // 640*480*3/2 is 460,800 bytes, the size of a 640 by 480 frame in a YUV 4:2:0 layout; it
        // holds no code, so scanning goes on with the camera open.
        feedFrame(scannerView, new byte[640 * 480 * 3 / 2]);
        assertEquals(activity.getString(R.string.scan_qr_title), status.getText().toString());
        assertNotNull(camera(scannerView));
        assertFalse(rescan.isEnabled());
    }

    @Test
    public void withoutAFixTheScanAsksForTheLocationAndSaysSoOnceTheWaitIsOver() throws Exception {
        openScanPage();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        // Without a fix the description reports the missing location, and rescan is still offered.
        waitForText(description, activity.getString(R.string.location_not_found_error));
        assertTrue(rescan.isEnabled());

        // Advancing the main looper 31 seconds runs past the location wait, so the next scan
        // reports the timeout text instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        rescan.performClick();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        waitForText(description, "No location fix in time");
    }

    @Test
    public void noAnswerFromTheServerShowsTheNetworkFailure() throws Exception {
        giveLocationFix(3.139, 101.687);
        openScanPage();
        // Stopping the server before the scan makes the lookup fail with the network message.
        server.stop();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        waitForText(description, activity.getString(R.string.scan_qr_network_failure));
        assertTrue(rescan.isEnabled());
    }

    @Test
    public void aProviderThatIsOffGivesTheDialogAndReachesTheScansError() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, startApi shows the location services dialog, and a scan then
        // reports the settings text.
        startApi();
        assertTrue(shownDialogMessages().contains(app.getString(R.string.location_services_disabled_message)));
        openScanPage();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        waitForText(description, "Please check your location settings of your device");
    }

    @Test
    public void composeAsksToSignInFirstAndToOverwriteAnAttachedMessage() throws Exception {
        giveLocationFix(3.139, 101.687);
        openScanPage();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        waitForText(description, "Dark Chocolate Truffle");
        compose.performClick();
        // While signed out, compose opens LoginActivity instead of ComposeActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("60123456789", "Aisyah Rahman");
        // A message already posted for this user makes the next compose ask before overwriting.
        postMessage("60123456789", "60198765432", "Hello", null, null);
        rescan.performClick();
        feedFrame(scannerView, qrFrame("QRT-1001-7F3A"));
        // Compose is enabled again once the new lookup returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compose.isEnabled();
            }
        });
        compose.performClick();
        // Nothing starts until the overwrite dialog is answered; the positive answer starts
        // ComposeActivity with the item id.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.compose_overwrite_msg), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("QRT-1001", shadowOf(activity).getNextStartedActivity().getStringExtra(ComposeActivity.EXTRA_QRCODE_ID));
    }
}
