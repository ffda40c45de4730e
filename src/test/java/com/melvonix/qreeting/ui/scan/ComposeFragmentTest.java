/*
 * Exercises ComposeActivity from two entry points: the scan result's compose button and the send
 * action of an opened inbox message. A draft gets a recipient, a body and optionally a photo,
 * video or picked file. Sending posts the draft to the test server, and the tests read it back
 * through messagesOf or lastMessageOf and fetch any upload with download. capture plays the
 * outside camera app: it writes bytes to the requested output and registers media metadata for the
 * saved file. send waits for the SMS prompt that follows a successful post, and the error cases
 * check the dialog text and that nothing was posted.
 */
package com.melvonix.qreeting.ui.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeFragmentTest extends AppTest {

    /**
     * The number the tests sign in with and later look up posted messages by.
     */
    private static final String SENDER = "60123456789";

    /**
     * ComposeActivity as Scan's compose button opens it for a genuine item.
     */
    private ComposeActivity composeFromScan() throws Exception {
        signIn(SENDER, "Aisyah Rahman");
        // A location fix is given before scanning; without one the scan reports a location error
        // instead of the product, as ScannerFragmentTest shows.
        giveLocationFix(3.139, 101.687);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        feedFrame((VDTScannerView) main.findViewById(R.id.scanner_zxingview), qrFrame("QRT-1001-7F3A"));
        waitForText((android.widget.TextView) main.findViewById(R.id.scanner_tv_description), "Dark Chocolate Truffle");
        main.findViewById(R.id.scanner_ib_compose).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The scanned text has an extra trailing part, yet only "QRT-1001" reaches the compose
        // screen as its item id.
        assertEquals("QRT-1001", intent.getStringExtra(ComposeActivity.EXTRA_QRCODE_ID));
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        // Lets the compose fragment attach before the tests touch its views.
        showFrames();
        return compose;
    }

    /**
     * Picks "Take a photo" and plays the camera app: it saves the bytes to the requested file.
     */
    private void takePhoto(ComposeActivity compose, byte[] photo) throws Exception {
        // Position 0 of the attach dialog is the photo option.
        capture(compose, 0, MediaStore.ACTION_IMAGE_CAPTURE, photo);
    }

    /**
     * Picks the media source and plays the camera app; answers the file it saved.
     */
    private File capture(ComposeActivity compose, int source, String action, byte[] media) throws Exception {
        // Clearing earlier starts makes the next started activity the one launched by this pick,
        // not one left over from the scan.
        shadowOf(compose).clearNextStartedActivities();
        compose.findViewById(R.id.compose_ib_attach).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positions used across these tests: 0 takes a photo, 1 records a video, 2 picks a saved
        // file.
        dialog.getListView().performItemClick(null, source, source);
        ShadowActivity.IntentForResult capture = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(action, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing through the content resolver to the EXTRA_OUTPUT URI plays the camera app saving
        // its result.
        OutputStream out = compose.getContentResolver().openOutputStream(output);
        out.write(media);
        out.close();
        // Rebuilds the file path as the media folder under getFilesDir plus the URI's last
        // segment, so the metadata below is keyed to the path the app reads.
        File file = new File(new File(compose.getFilesDir(), "media"), output.getLastPathSegment());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Registers a 320 by 240 size, a 4000 ms duration and a frame at 2,000,000 microseconds (2
        // seconds, the clip's middle), so the compose code can read a size, duration and thumbnail
        // for the file.
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // RESULT_OK with no data intent, as a capture app returns when it has already written to
        // EXTRA_OUTPUT.
        shadowOf(compose).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return file;
    }

    private void send(final ComposeActivity compose) throws Exception {
        shadowOf(compose).clickMenuItem(R.id.action_send);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The SMS notice only appears after the post, so waiting for it also waits for the
                // upload.
                return compose.getString(R.string.compose_notify_sms).equals(dialogMessage());
            }
        });
    }

    @Test
    public void aMessageWithAPhotoToAPickedContactIsPostedThenTheSmsIsOffered() throws Exception {
        ComposeActivity compose = composeFromScan();
        // The contact's number has a plus, spaces and a hyphen; the posted receiver below is
        // digits only.
        Uri contact = ContactsProvider.add("Farid Hassan", "+60 19-876 5432");
        shadowOf(compose).clearNextStartedActivities();
        compose.findViewById(R.id.compose_ib_add_contact).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker answers with the contact's URI, and the recipient field then shows the
        // contact's name rather than the number.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("Farid Hassan", ((EditText) compose.findViewById(R.id.compose_message_recipient)).getText().toString());
        ((EditText) compose.findViewById(R.id.compose_message_body)).setText("Happy birthday!");
        takePhoto(compose, jpeg(0xFF2E7D32));

        send(compose);
        JSONObject message = messagesOf(SENDER).getJSONObject(0);
        // "+60 19-876 5432" is sent as "60198765432".
        assertEquals("60198765432", message.getString("Receiver"));
        assertEquals("Happy birthday!", message.getString("Message"));
        assertEquals("QRT-1001", message.getString("QRCodeID"));
        assertEquals("3.139", message.getString("Latitude"));
        assertEquals(".jpg", message.getString("FileExtension"));
        byte[] sent = download(message.getString("FileUrl"));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the server holds a JPEG.
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive answer starts a chooser wrapping an smsto intent for the same number, and
        // the compose screen finishes.
        Intent chooser = shadowOf(compose).getNextStartedActivity();
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("smsto:60198765432"), sms.getData());
        assertTrue(compose.isFinishing());
    }

    @Test
    public void aRecordedVideoIsCheckedForSizeAndSent() throws Exception {
        ComposeActivity compose = composeFromScan();
        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
        ((EditText) compose.findViewById(R.id.compose_message_body)).setText("Watch this");
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        capture(compose, 1, MediaStore.ACTION_VIDEO_CAPTURE, video);
        // Once the video is accepted, the attach button shows a bitmap thumbnail.
        assertTrue(((ImageButton) compose.findViewById(R.id.compose_ib_attach)).getDrawable() instanceof BitmapDrawable);

        send(compose);
        JSONObject message = messagesOf(SENDER).getJSONObject(0);
        assertEquals(".mp4", message.getString("FileExtension"));
        // A byte-for-byte match shows the video is uploaded unchanged.
        assertTrue(Arrays.equals(video, download(message.getString("FileUrl"))));
    }

    @Test
    public void aSavedPngIsSentAsTheJpegItIsEncodedTo() throws Exception {
        ComposeActivity compose = composeFromScan();
        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
        ((EditText) compose.findViewById(R.id.compose_message_body)).setText("Our picnic");
        // The PNG is written into the app's media folder so FileProvider can hand it back as a
        // content URI.
        File saved = new File(new File(compose.getFilesDir(), "media"), "picnic.png");
        saved.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFF9A825);
        OutputStream out = new FileOutputStream(saved);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(compose).clearNextStartedActivities();
        compose.findViewById(R.id.compose_ib_attach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The authority is the package name plus ".fileprovider"; it has to match the app's
        // declared provider for this URI to resolve.
        Uri uri = FileProvider.getUriForFile(compose, compose.getPackageName() + ".fileprovider", saved);
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        send(compose);
        JSONObject message = messagesOf(SENDER).getJSONObject(0);
        // Though the picked file is a PNG, the upload carries a .jpg extension and JPEG bytes.
        assertEquals(".jpg", message.getString("FileExtension"));
        byte[] sent = download(message.getString("FileUrl"));
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
    }

    @Test
    public void anAttachmentThatCannotBeReadFailsTheSend() throws Exception {
        ComposeActivity compose = composeFromScan();
        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
        ((EditText) compose.findViewById(R.id.compose_message_body)).setText("Watch this");
        final File video = capture(compose, 1, MediaStore.ACTION_VIDEO_CAPTURE, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Deleting the captured file after it was accepted makes reading it at send time fail.
        assertTrue(video.delete());
        shadowOf(compose).clickMenuItem(R.id.action_send);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The error dialog names the file that could not be read.
                return ("Cannot read " + video.getName()).equals(dialogMessage());
            }
        });
        // Nothing reaches the server when the attachment fails.
        assertEquals(0, messagesOf(SENDER).length());
    }

    @Test
    public void aDraftSurvivesTheActivityBeingRecreated() throws Exception {
        // No sign-in or scan is needed here; the item id comes straight in the intent.
        ActivityController<ComposeActivity> controller = Robolectric.buildActivity(ComposeActivity.class,
                new Intent(app, ComposeActivity.class).putExtra(ComposeActivity.EXTRA_QRCODE_ID, "QRT-1001")).setup();
        ((EditText) controller.get().findViewById(R.id.compose_message_body)).setText("Half a thought");
        // recreate goes through saving and restoring instance state, so the body must survive that
        // round trip.
        controller.recreate();
        assertEquals("Half a thought", ((EditText) controller.get().findViewById(R.id.compose_message_body)).getText().toString());
    }

    @Test
    public void anEmptyFieldOrAShortNumberGivesAnErrorDialog() throws Exception {
        ComposeActivity compose = composeFromScan();
        shadowOf(compose).clickMenuItem(R.id.action_send);
        // With both fields empty, the missing-field message comes first.
        assertEquals(compose.getString(R.string.missing_field_msg), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("12345");
        ((EditText) compose.findViewById(R.id.compose_message_body)).setText("Hello");
        shadowOf(compose).clickMenuItem(R.id.action_send);
        assertEquals(compose.getString(R.string.invalid_no), dialogMessage());
        assertEquals(0, messagesOf(SENDER).length());
    }

    @Test
    public void aPhotoOverTheLimitIsRefused() throws Exception {
        ComposeActivity compose = composeFromScan();
        // 7,000,001 bytes, one past seven million, are refused with the generic attachment error.
        takePhoto(compose, new byte[7000001]);
        assertEquals(compose.getString(R.string.compose_attachment_error_generic), dialogMessage());
    }

    /**
     * ComposeActivity as the send action of the opened message starts it.
     */
    private ComposeActivity forward(JSONObject original) throws Exception {
        // Marks the original message read on the server before the inbox is opened.
        server.call("MarkMessageAsRead", new JSONObject().put("ID", original.getString("ID")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.inbox_layout_messages);
        // Page 1 is the inbox; the wait ends when the list shows the single posted message.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // Opening the row shows the message, and its send action starts ComposeActivity.
        list.getChildAt(0).performClick();
        showFrames();
        shadowOf(main).clickMenuItem(R.id.action_send);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());

        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        showFrames();
        return compose;
    }

    @Test
    public void aForwardedMessageBringsItsBodyAndPhoto() throws Exception {
        signIn(SENDER, "Aisyah Rahman");
        byte[] photo = jpeg(0xFF1565C0);
        final ComposeActivity compose = forward(postMessage("60198765432", SENDER, "See you soon", photo, ".jpg"));
        assertEquals("See you soon", ((EditText) compose.findViewById(R.id.compose_message_body)).getText().toString());
        // The expected copy sits in getFilesDir, and its name has two dots before "jpg".
        final File forwarded = new File(compose.getFilesDir(), "forwardMedia..jpg");
        // mMediaFile is polled through reflection; it names the copy only once copying is
        // complete, so this also waits for the download.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return forwarded.equals(attachment(compose));
            }
        });
        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
        send(compose);

        JSONObject message = lastMessageOf(SENDER);
        // "0171234567", with its leading 0, is sent as "60171234567".
        assertEquals("60171234567", message.getString("Receiver"));
        assertEquals("See you soon", message.getString("Message"));
        // The forwarded photo reaches the server byte for byte.
        assertTrue(Arrays.equals(photo, download(message.getString("FileUrl"))));
    }

    @Test
    public void aForwardedMessageWithNoFileIsSentWithout() throws Exception {
        signIn(SENDER, "Aisyah Rahman");
        ComposeActivity compose = forward(postMessage("60198765432", SENDER, "Just text", null, null));
        // A short pause gives the forward handling time to run before sending.
        Thread.sleep(200);
        ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
        send(compose);
        JSONObject message = lastMessageOf(SENDER);
        assertEquals("Just text", message.getString("Message"));
        // With no file in the original, the sent FileUrl is an empty string.
        assertEquals("", message.getString("FileUrl"));
    }

    @Test
    public void aForwardedFileStillBeingCopiedIsNotSent() throws Exception {
        signIn(SENDER, "Aisyah Rahman");
        // Port 0 takes any free loopback port. Nothing here accepts or answers on it, so a fetch
        // from it gets no reply.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            JSONObject original = postMessage("60198765432", SENDER, "Slow", jpeg(0xFF6A1B9A), ".jpg");
            // Points the original's FileUrl at the silent socket, so forwarding starts a copy that
            // cannot finish.
            original.put("FileUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/files/slow.jpg");
            ComposeActivity compose = forward(original);
            Thread.sleep(200);
            ((EditText) compose.findViewById(R.id.compose_message_recipient)).setText("0171234567");
            send(compose);
            // The send goes out without the half-copied file.
            assertEquals("", lastMessageOf(SENDER).getString("FileUrl"));
        } finally {
            // Closing in finally frees the port even if an assertion fails.
            silent.close();
        }
    }

    /**
     * The file that ComposeFragment will send, once its copy is complete.
     */
    private static File attachment(ComposeActivity compose) throws Exception {
        // Reads the private field of the fragment held in compose_container, whatever it holds at
        // that moment.
        Field field = ComposeFragment.class.getDeclaredField("mMediaFile");
        field.setAccessible(true);
        return (File) field.get(compose.getSupportFragmentManager().findFragmentById(R.id.compose_container));
    }
}
