/*
 * Drives the inbox tab of MainActivity against the GatewayServer. Each test seeds messages through
 * direct server calls, opens the inbox page, and waits until both the adapter and the RecyclerView
 * show the expected number of rows before checking them. Opening an unread message or a type 0
 * announcement starts ScannerActivity for a result; scanFor plays that activity with camera frames
 * and hands its result back to MainActivity. Tests that never sign in get three rows from the
 * server. Other tests cover deletion, the announcements list, and image and video handling.
 */
package com.melvonix.qreeting.ui.inbox;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.qreeting.AppTest;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.ui.scan.ScannerActivity;
import com.melvonix.qreeting.ui.scan.VDTScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxFragmentTest extends AppTest {

    /**
     * Numbers are in country-code form, while contacts are stored in other forms, such as "+60
     * 19-876 5432" or "016 778 8990", and the rows still show the contact's name.
     */
    private static final String ME = "60123456789";
    private static final String FARID = "60198765432";
    private static final String OTHER = "60111222333";
    private static final String MEI = "60167788990";

    private MainActivity main;
    private RecyclerView list;

    private void openInbox() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        showFrames();
        list = (RecyclerView) main.findViewById(R.id.inbox_layout_messages);
    }

    /**
     * Rows are read with getChildAt, so the laid-out child count must match as well as the adapter
     * count; showFrames in each round lets layout catch up.
     */
    private void waitForRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                showFrames();
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private View row(int position) {
        // The index counts laid-out child views, not adapter positions.
        return list.getChildAt(position);
    }

    private static int icon(View row) {
        // Robolectric's shadow gives the resource id the drawable was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.cell_inbox_item_iv_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private InboxFragment inboxFragment() {
        // Finds the fragment by type among those attached to the activity, or null when none is.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InboxFragment) {
                return (InboxFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Runs the scanner the inbox started, on a frame of the code, and hands its result back.
     */
    private void scanFor(String expectedTarget, String wrongCode, String code) throws Exception {
        // Takes the next startActivityForResult made from main; it must target ScannerActivity and
        // name the expected QR code in messageQRCodeID.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(expectedTarget, started.intent.getStringExtra("messageQRCodeID"));
        giveLocationFix(3.139, 101.687);
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup();
        VDTScannerView scannerView = (VDTScannerView) scanner.get().findViewById(R.id.scanner_zxingview);
        // With a wrong code, that code is scanned first, the scanner must show its not-match text,
        // and rescan resets it before the right code is fed.
        if (wrongCode != null) {
            feedFrame(scannerView, qrFrame(wrongCode));
            waitForText((TextView) scanner.get().findViewById(R.id.scanner_tv_description),
                    scanner.get().getString(R.string.scan_qr_code_not_match_message));
            scanner.get().findViewById(R.id.scanner_ib_rescan).performClick();
        }
        feedFrame(scannerView, qrFrame(code));
        final ScannerActivity activity = scanner.get();
        // The scanner finishing with RESULT_OK means it accepted the code; its result intent is
        // then handed to main as the system would.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        showFrames();
    }

    private TextView displayedText() {
        return (TextView) main.findViewById(R.id.message_tv_description);
    }

    @Test
    public void theMessagesListLeavesOutDeletedOnesAndRefreshes() throws Exception {
        signIn(ME, "Aisyah Rahman");
        ContactsProvider.add("Farid Hassan", "+60 19-876 5432");
        ContactsProvider.add("Mei Ling", "016 778 8990");
        postMessage(FARID, ME, "Happy anniversary", null, null);
        postMessage(ME, FARID, "Thank you", null, null);
        // The third message is marked read, and the fourth gets status 2, the status a confirmed
        // delete sets in the delete test, so that one does not appear.
        server.call("MarkMessageAsRead", new JSONObject().put("ID", postMessage(OTHER, ME, "Hello", null, null).getString("ID")));
        server.call("UpdateMessageStatus", new JSONObject().put("MessageID", postMessage(FARID, ME, "Gone", null, null).getString("ID")).put("Status", 2));
        postMessage(MEI, ME, "Selamat", null, null).remove("FileUrl");

        openInbox();
        // Four rows in the order posted, with the status 2 message left out: Farid's unread
        // message in bold, the sent one, the read one, and Mei's.
        waitForRows(4);
        assertEquals("Farid Hassan", text(row(0), R.id.cell_inbox_item_tv_name));
        assertEquals(R.drawable.ic_inbox_unread, icon(row(0)));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) row(0).findViewById(R.id.cell_inbox_item_tv_name)).getTypeface());
        assertEquals(R.drawable.button_send, icon(row(1)));
        // OTHER has no contact, so its number is shown as the name.
        assertEquals(OTHER, text(row(2), R.id.cell_inbox_item_tv_name));
        assertEquals(R.drawable.ic_inbox_read, icon(row(2)));
        assertEquals("Mei Ling", text(row(3), R.id.cell_inbox_item_tv_name));
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.cell_inbox_item_iv_attachment).getVisibility());

        postMessage(OTHER, ME, "One more", null, null);
        // Calling onRefresh directly, as a pull to refresh would, fetches the newly posted
        // message, making five rows.
        inboxFragment().onRefresh();
        waitForRows(5);

        // The announcements button switches the list to its three announcement rows.
        main.findViewById(R.id.inbox_ib_announcements).performClick();
        waitForRows(3);
        assertEquals("Promotion", text(row(0), R.id.cell_announcement_tv_type));

        // The pager detaches a page and attaches it again with a new view; the mode stays.
        InboxFragment inbox = inboxFragment();
        // Detach and attach with commitNow rebuild the view at once, so the list must be looked up
        // again; the rows show that announcements mode was kept.
        main.getSupportFragmentManager().beginTransaction().detach(inbox).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(inbox).commitNow();
        list = (RecyclerView) main.findViewById(R.id.inbox_layout_messages);
        waitForRows(3);
        main.findViewById(R.id.inbox_ib_messages).performClick();
        waitForRows(5);
    }

    @Test
    public void anUnreadMessageOpensAfterAScanOfItsCodeAndIsMarkedRead() throws Exception {
        signIn(ME, "Aisyah Rahman");
        ContactsProvider.add("Farid Hassan", FARID);
        String id = postMessage(FARID, ME, "Happy anniversary", null, null).getString("ID");
        postMessage(ME, FARID, "Thank you", null, null);
        openInbox();
        waitForRows(2);

        // Row 1 is the user's own sent message, which opens without a scan and titles the action
        // bar with the receiver's contact name.
        row(1).performClick();
        showFrames();
        assertEquals("Thank you", displayedText().getText().toString());
        assertEquals("Farid Hassan", main.getSupportActionBar().getTitle().toString());
        // Going back removes the message view and brings back the logo in the action bar.
        main.onBackPressed();
        showFrames();
        assertNull(displayedText());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_USE_LOGO) != 0);

        shadowOf(main).clearNextStartedActivities();
        // The unread received message does not open on click; it starts the scanner instead.
        row(0).performClick();
        assertNull(displayedText());
        // The target is QRT-1001, the QR code postMessage sends; a non-matching code is tried
        // first, then one that begins with the target.
        scanFor("QRT-1001", "QRT-1002-91C4", "QRT-1001-7F3A");
        assertEquals("Happy anniversary", displayedText().getText().toString());
        // The read status is set after the message opens, so the test waits until the server shows
        // status 0 for the first message.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return messagesOf(ME).getJSONObject(0).getInt("Status") == 0;
            }
        });
        assertEquals(id, messagesOf(ME).getJSONObject(0).getString("ID"));
    }

    @Test
    public void aLongPressDeletesTheMessageAfterConfirming() throws Exception {
        signIn(ME, "Aisyah Rahman");
        postMessage(FARID, ME, "Happy anniversary", null, null);
        postMessage(ME, FARID, "Thank you", null, null);
        postMessage(OTHER, ME, "Hello", null, null);
        openInbox();
        waitForRows(3);

        // A long press asks for confirmation, and the positive button deletes.
        row(0).performLongClick();
        assertEquals(main.getString(R.string.dialog_delete_message), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForRows(2);
        // The deleted message has status 2 on the server, while the message below it keeps status
        // 1.
        assertEquals(2, messagesOf(ME).getJSONObject(0).getInt("Status"));
        assertEquals("Thank you", messagesOf(ME).getJSONObject(1).getString("Message"));
        assertEquals(1, messagesOf(ME).getJSONObject(1).getInt("Status"));

        // The rows below the deleted one moved up without being bound again.
        row(0).performLongClick();
        // The second delete removes the sent message, leaving only OTHER's row.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForRows(1);
        assertEquals(2, messagesOf(ME).getJSONObject(1).getInt("Status"));
        assertEquals(OTHER, text(row(0), R.id.cell_inbox_item_tv_name));
    }

    @Test
    public void announcementsShowByTypeAndTypeZeroNeedsAScan() throws Exception {
        openInbox();
        waitForRows(3);
        // Announcement type labels are colored by type: the first row green, the second blue.
        int green = main.getResources().getColor(R.color.vdt_green);
        int blue = main.getResources().getColor(R.color.vdt_blue);
        assertEquals(green, ((TextView) row(0).findViewById(R.id.cell_announcement_tv_type)).getCurrentTextColor());
        assertEquals(blue, ((TextView) row(1).findViewById(R.id.cell_announcement_tv_type)).getCurrentTextColor());

        // Row 1 opens directly, while the type 0 row at position 2 starts a scan with the target
        // ANNOUNCEMENT.
        row(1).performClick();
        showFrames();
        assertEquals("Our newest bar is now in stores.", displayedText().getText().toString());
        main.onBackPressed();
        showFrames();

        shadowOf(main).clearNextStartedActivities();
        row(2).performClick();
        assertNull(displayedText());
        scanFor("ANNOUNCEMENT", null, "QRT-1003-B22E");
        assertTrue(displayedText().getText().toString().startsWith("Thank you for scanning!"));
    }

    @Test
    public void anImageLoadsOpensFullAndOffersTheDownload() throws Exception {
        openInbox();
        waitForRows(3);
        row(0).performClick();
        showFrames();
        final ImageView image = (ImageView) main.findViewById(R.id.message_iv_media);
        // The image loads asynchronously, so the test waits until the view holds a bitmap.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                showFrames();
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The loaded bitmap is as wide as the view's measured width.
        assertEquals(image.getMeasuredWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performLongClick();
        // A long press asks to download the image; the positive button queues exactly one
        // DownloadManager request.
        assertEquals(main.getString(R.string.download_img), dialogTitle());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A click opens VDTPhotoFragment in inbox_container, which loads the full image on its
        // own.
        image.performClick();
        showFrames();
        final VDTPhotoFragment photo = (VDTPhotoFragment) main.getSupportFragmentManager().findFragmentById(R.id.inbox_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getPhotoImageView().getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(80, ((BitmapDrawable) photo.getPhotoImageView().getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aVideoPlaysInlineAndOpensFullScreen() throws Exception {
        signIn(ME, "Aisyah Rahman");
        // Eight bytes sent as an .mp4 file, so the message shows the video layout.
        postMessage(ME, FARID, "Watch this", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, ".mp4");
        openInbox();
        waitForRows(1);
        row(0).performClick();
        showFrames();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_rl_video).getVisibility());

        main.findViewById(R.id.message_rl_video).performLongClick();
        assertEquals(main.getString(R.string.download_video), dialogTitle());
        // The negative button cancels the download dialog.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // Full view starts VideoActivity with a URL ending in .mp4; building that activity checks
        // it has its video view.
        main.findViewById(R.id.message_btn_fullview).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra(VideoActivity.VIDEO_URL).endsWith(".mp4"));
        assertNotNull(Robolectric.buildActivity(VideoActivity.class, video).setup().get().findViewById(R.id.activity_video_vv));
    }
}
