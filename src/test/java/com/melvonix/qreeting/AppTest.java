package com.melvonix.qreeting;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.util.location.APTLocationManager;
import com.melvonix.util.mediapicker.APTMediaPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ContactsProvider;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.GatewayServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the Gateway stand-in on 127.0.0.1, the app pointed at it, and the
 * phone's contacts and media store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Started in startHost and stopped in stopHost, so each test talks to its own server.
     */
    protected GatewayServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons, and FileProvider's cache of folders, outlive one test's
        // application in Robolectric's class loader.
        resetSingleton(APTMediaPicker.class);
        // The cache is a static map held in a private field, so it is reached by reflection and
        // emptied in place.
        Field fileProviderCache = FileProvider.class.getDeclaredField("sCache");
        fileProviderCache.setAccessible(true);
        ((Map<?, ?>) fileProviderCache.get(null)).clear();
        // Rows added through ContactsProvider by an earlier test are cleared before the provider
        // is registered for this one.
        ContactsProvider.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(standin.MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The server has to be running before startApi, which reads its base URL.
        server = GatewayServer.start();
        startApi();
    }

    /**
     * A new VDTRestAPI pointed at the stand-in; it asks for a location fix as it starts.
     */
    protected VDTRestAPI startApi() throws Exception {
        // Clearing sInstance on both classes means the getInstance call below builds a VDTRestAPI
        // for this test's application, and the location manager is not carried over from an
        // earlier test either.
        resetSingleton(VDTRestAPI.class);
        resetSingleton(APTLocationManager.class);
        // The second getInstance call returns the instance just created and given the base URL.
        VDTRestAPI.getInstance(app).setBaseUrl(server.getBaseUrl());
        return VDTRestAPI.getInstance(app);
    }

    protected void giveLocationFix(double latitude, double longitude) {
        // The fix goes through Robolectric's LocationManager shadow to the listeners registered
        // with the system LocationManager, stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Fails after waitFor's ten-second limit if the text never matches exactly.
     */
    protected static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    /**
     * Signs the user in as the login screen does once the number is activated.
     */
    protected VDTUser signIn(String mobileNo, String fullName) throws Exception {
        // The two Gateway calls are made in order: the verification code for the number is fetched
        // first and then sent with fixed profile values to ConsumerSignUp, whose response becomes
        // the current user of VDTRestAPI.
        String code = server.call("GetVerificationCode", new JSONObject().put("MobileNo", mobileNo)).getString("Code");
        JSONObject response = server.call("ConsumerSignUp", new JSONObject().put("MobileNo", mobileNo).put("Code", code)
                .put("FullName", fullName).put("DOB", "1990-05-17").put("Gender", "Female").put("State", "Johor"));
        VDTUser user = new VDTUser(response);
        VDTRestAPI.getInstance(app).setCurrentUser(user);
        return user;
    }

    /**
     * The message of the dialog on top, or null when none shows.
     */
    protected static String dialogMessage() {
        // Only the most recent dialog is checked; an older dialog still showing beneath it is not
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Alert dialogs put their message in android.R.id.message; a dialog without that view
        // gives null.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks for the support library's alertTitle view, so the title is read from an AppCompat
        // AlertDialog.
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    protected static List<String> shownDialogMessages() {
        List<String> messages = new ArrayList<>();
        // Collects the message of each dialog ShadowDialog reports as shown, in its order; dialogs
        // with no message view add nothing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Support and platform AlertDialog are separate classes, so each needs its own cast; which
        // is a DialogInterface.BUTTON_* constant.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Runs the work the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A photo as the camera app saves it.
     */
    protected static byte[] jpeg(int color) {
        // A 64x48 bitmap of one solid color, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The message as PostMessage stores it, the file's bytes as values 0 to 255.
     */
    protected JSONObject postMessage(String sender, String receiver, String text, byte[] file, String extension) throws Exception {
        // The sender is also sent as MobileNo, and every message gets the same QR code ID and
        // coordinates.
        JSONObject request = new JSONObject().put("MobileNo", sender).put("Sender", sender).put("Receiver", receiver)
                .put("Message", text).put("QRCodeID", "QRT-1001").put("Latitude", "3.1").put("Longitude", "101.6");
        if (file != null) {
            JSONArray data = new JSONArray();
            for (byte b : file) {
                // Java bytes are signed, so masking turns for example (byte) -1 into 255 and
                // (byte) 0x10 stays 16.
                data.put(b & 0xFF);
            }
            request.put("File", new JSONObject().put("FileName", "photo" + extension).put("Extension", extension).put("Data", data));
        }
        server.call("PostMessage", request);
        // Returns the sender's last listed message, which the tests treat as the one just posted.
        return lastMessageOf(sender);
    }

    protected JSONObject lastMessageOf(String mobileNo) throws Exception {
        JSONArray messages = messagesOf(mobileNo);
        // An empty list makes getJSONObject(-1) throw a JSONException.
        return messages.getJSONObject(messages.length() - 1);
    }

    protected JSONArray messagesOf(String mobileNo) throws Exception {
        return server.call("RetrieveMessage", new JSONObject().put("MobileNo", mobileNo).put("QRCode", "")).getJSONArray("Messages");
    }

    protected static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read blocks until data arrives and returns -1 at end of stream, which ends the loop.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A camera preview frame (NV21, 640x480) showing a QR code with the text.
     */
    protected static byte[] qrFrame(String text) throws Exception {
        int width = 640;
        int height = 480;
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane:
        // 640*480*3/2 = 460800 bytes. Chroma 128 means no color, and the luma plane is then filled
        // with 255, white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // The 300x300 matrix includes the code's margin and is placed at column 170, row 90, which
        // centres it: (640-300)/2 = 170 and (480-300)/2 = 90.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Black modules are written only into the luma plane, at index row * width +
                    // column.
                    frame[(y + 90) * width + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Hands the frame to the scanner view's open camera, as the camera's preview does.
     */
    protected static void feedFrame(ZXingScannerView scannerView, byte[] frame) throws Exception {
        // The frame goes to the preview callback that the scanner registered on its camera; idling
        // the looper then runs what the scanner posted to the main thread.
        shadowOf(camera(scannerView)).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Camera camera(ZXingScannerView scannerView) throws Exception {
        // ZXingScannerView keeps its Camera in the private field mCamera, so reflection is needed
        // to reach it.
        Field field = ZXingScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scannerView);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // Every class reset this way must keep its instance in a static field named sInstance;
        // setting it to null drops the instance held from an earlier test.
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Lets the screen draw its next frames, where the action bar prepares its menu.
     */
    protected static void showFrames() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due in that
        // time, including delayed ones that a plain idle leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper for a second, long enough for a pending network answer to arrive.
     */
    protected static void idleForASecond() throws Exception {
        // A wall-clock deadline inside waitFor keeps the looper running for the whole second; a
        // plain sleep would run nothing on it.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Runs the main looper until the condition holds, as the app's network answers arrive.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time; fail throws AssertionError, which also ends the
        // loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            // Each round runs what is queued on the main looper now, then sleeps 10 ms so work on
            // other threads can finish and post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
