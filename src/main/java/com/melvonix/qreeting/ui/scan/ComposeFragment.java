/*
 * Builds and sends a greeting message tied to a QR code ID. The user picks or types a recipient,
 * writes a body, optionally attaches a photo or video, and sends it through
 * VDTRestAPI.postMessage. Input comes from the host activity's intent; when a message is passed
 * in, its body and attachment prefill the form, and the attachment is copied to local storage on a
 * background thread. Media picking goes through the APTMediaPicker singleton, whose results reach
 * onMediaSelect or onError via onActivityResult. A reply code of 1001 leads to an optional SMS
 * step, and every reply path ends by closing the host activity with RESULT_OK.
 */
package com.melvonix.qreeting.ui.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTContact;
import com.melvonix.qreeting.model.VDTMessage;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.qreeting.ui.VDTBaseFragment;
import com.melvonix.util.mediapicker.APTMediaPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the media picker's listener, so APTMediaPicker calls back into onMediaSelect and onError
 * once a capture or gallery pick returns.
 */
public class ComposeFragment extends VDTBaseFragment implements APTMediaPicker.OnMediaSelectListener {

    // Logging
    public static final String TAG = "ComposeFragment";
    private EditText mRecipientEditText;
    private EditText mBodyEditText;
    private ImageButton mAttachImageButton;
    private ImageButton mAddContactImageButton;
    /**
     * Taken from EXTRA_QRCODE_ID, but overwritten by the passed-in message's own ID when
     * EXTRA_MESSAGE is present; it is copied onto the outgoing message in sendMessage.
     */
    private String mQRCodeID;
    private static final int PICK_CONTACT_REQUEST_CODE = 100;
    /**
     * Set only by the contact picker and cleared when the recipient field is emptied. While it is
     * non-null, its number is used instead of the typed text, both for validation and as the
     * receiver.
     */
    private VDTContact mRecipient;
    /**
     * Volatile because downloadFile's worker thread writes it while the UI thread reads it in
     * attachMedia, updateMessageView and sendMessage. A null value means nothing is attached.
     */
    private volatile File mMediaFile;
    /**
     * Set only by onMediaSelect and passed to postMessage unchanged; it stays null for an
     * attachment that came from a passed-in message.
     */
    private String mMimeType;
    /**
     * Either the message passed in through EXTRA_MESSAGE, which sendMessage then reuses and
     * overwrites, or null until the first send creates a new one.
     */
    private VDTMessage mMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onCreateOptionsMenu is called and the send action appears in the toolbar.
        setHasOptionsMenu(true);

        if (getActivity().getIntent().getStringExtra(ComposeActivity.EXTRA_QRCODE_ID) != null) {
            mQRCodeID = getActivity().getIntent().getStringExtra(ComposeActivity.EXTRA_QRCODE_ID);
        }

        // Checked after the QR code extra, so a passed-in message's ID wins when both extras are
        // given.
        if (getActivity().getIntent().getParcelableExtra(ComposeActivity.EXTRA_MESSAGE) != null) {
            mMessage = getActivity().getIntent().getParcelableExtra(ComposeActivity.EXTRA_MESSAGE);
            mQRCodeID = mMessage.getQRCodeID();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose, container, false);

        mRecipientEditText = (EditText) view.findViewById(R.id.compose_message_recipient);
        mBodyEditText = (EditText) view.findViewById(R.id.compose_message_body);
        mAddContactImageButton = (ImageButton) view.findViewById(R.id.compose_ib_add_contact);
        mAttachImageButton = (ImageButton) view.findViewById(R.id.compose_ib_attach);

        // Runs after the views are bound, because both the download's UI callback and
        // updateMessageView write into mAttachImageButton.
        if (mMessage != null) {
            try {
                // Returns at once after starting the copy thread, so updateMessageView on the next
                // line usually runs before mMediaFile is set.
                downloadFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            updateMessageView();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecipientEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field drops a picked contact, so a later send validates and uses
                // whatever is typed next rather than the old contact's number.
                if (s.length() == 0) {
                    mRecipient = null;
                }
            }
        });

        mAttachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachMedia();
            }
        });

        mAddContactImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST_CODE);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker is a per-activity singleton, so its pending-request state must ride in this
        // fragment's bundle to survive recreation while the camera or gallery is open.
        APTMediaPicker.getInstance(getActivity()).onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored()");
        // Re-registers this fragment instance as the listener, so a result that arrives after
        // recreation reaches the new fragment, not the destroyed one.
        APTMediaPicker.getInstance(getActivity()).onRestoreInstanceState(savedInstanceState, this); // Pass the fragment to implement callback for OnMediaSelectListener
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("ComposeFragment ***", "[onActivityResult] Context = " + getActivity() + " APTMediaPicker = " + APTMediaPicker.getInstance(getActivity()));

        // Picker request codes are checked first. Any other code is treated as the contact picker
        // only if it equals PICK_CONTACT_REQUEST_CODE, and everything else goes to super.
        if (APTMediaPicker.getInstance(getActivity()).isMediaPickerRequest(requestCode)) {
            Log.d(TAG, "Request code " + requestCode + ", resultCode " + resultCode + "data " + data);

            // A cancelled or failed picker result is dropped silently here; onError is reached
            // only when finishing the pick throws.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Callback from activity result to post onMediaSelect()
                    // It will internally invoke onMediaSelect() method on this fragment, as we passed in the fragment
                    // earlier when we called onRestoreInstanceState().
                    APTMediaPicker.getInstance(getActivity()).finishMediaPickerActivity(requestCode, resultCode, data);
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    onError(false, e);
                }
            }
        } else if (requestCode == PICK_CONTACT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();
                // A row-less cursor yields a VDTContact with no name, so the field is set to that
                // null name, while mRecipient stays non-null.
                mRecipient = getContactDetails(contactUri);
                mRecipientEditText.setText(mRecipient.getContactName());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_compose, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_send) {
            hideKeyboard(getView());
            // After sending, the item is still passed to super, and super's return value is
            // returned rather than true.
            sendMessage();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null only when contactUri is null. Otherwise it returns a contact filled from the
     * first row of the picked phone entry, or an empty contact when the query finds no row.
     */
    private VDTContact getContactDetails(Uri contactUri) {
        VDTContact vdtContact = null;

        if (contactUri != null) {
            vdtContact = new VDTContact();

            String phoneNumber = null;
            String contactName = null;

            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = cr.query(contactUri, projection, null, null, null);

            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                contactName = cursor.getString(nameIndex);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNumber = cursor.getString(numberIndex);

                vdtContact.setContactName(contactName);
                vdtContact.setContactNumber(phoneNumber);
            }
            cursor.close();
        }

        return vdtContact;
    }

    /**
     * Attaching branches on mMediaFile alone, so a forwarded attachment whose copy has finished
     * also opens the edit dialog.
     */
    public void attachMedia() {

        // Offer to edit the existing attachment, otherwise pick a new one
        if (mMediaFile != null) {
            showEditAttachmentDialog();
        } else {
            showMediaPickerDialog();
        }
    }

    private void showEditAttachmentDialog() {
        // Not cancelable, so the dialog closes only through Cancel or one of the two listed
        // actions.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.compose_edit_attachment)).setCancelable(false).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final ArrayList<String> actions = new ArrayList<>();
        actions.add(getResources().getString(R.string.action_replace_attachment));
        actions.add(getResources().getString(R.string.action_remove_attachment));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, actions);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear outbound media depending on selected action
                dialog.dismiss();
                // The choice is matched by its label text, case-insensitively, so the order of the
                // actions list does not matter.
                if (actions.get(which).equalsIgnoreCase(getResources().getString(R.string.action_remove_attachment))) {
                    // Only the file is cleared; the image is reset to the picker icon, and
                    // mMimeType keeps its last value.
                    mMediaFile = null;
                    mAttachImageButton.setImageBitmap(null);
                    mAttachImageButton.setImageResource(R.drawable.ic_media_picker);

                } else if (actions.get(which).equalsIgnoreCase(getResources().getString(R.string.action_replace_attachment))) {
                    showMediaPickerDialog();
                }
            }
        });
        builder.show();
    }

    private void showMediaPickerDialog() {
        final List<String> choices = new ArrayList<>();
        // Three sources in this order: photo camera, video camera, saved media; any label that is
        // not one of the two camera labels falls to the saved-media branch.
        choices.addAll(Arrays.asList(getResources().getString(R.string.media_source_photo_camera), getResources().getString(R.string.media_source_video_camera), getResources().getString(R.string.media_source_saved_media)));

        // Show the available options from which media can be obtained
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, choices);
        // Add an AlertDialog containing those options and handle user selection
        new AlertDialog.Builder(getActivity()).setTitle(R.string.media_source_select).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compare against the chosen label rather than its index
                String selection = choices.get(which);
                if (selection.equalsIgnoreCase(getResources().getString(R.string.media_source_photo_camera))) {
                    // Obtain pictures from the camera
                    APTMediaPicker.getInstance(getActivity()).startCameraIntentFromFragment(ComposeFragment.this, 7000000L, ComposeFragment.this);
                } else if (selection.equalsIgnoreCase(getResources().getString(R.string.media_source_video_camera))) {
                    // Obtain videos from the camera
                    if (!APTMediaPicker.getInstance(getActivity()).startVideoCaptureIntentFromFragment(ComposeFragment.this, 7000000L, 10000L, APTMediaPicker.MediaQuality.LOW, ComposeFragment.this)) {
                        // Only the video start reports failure through its boolean; the photo and
                        // saved-media starts return nothing to check.
                        popUpDialogMessage(getString(R.string.error_dialog_message_title), "Failed to start camera");
                    }
                } else {
                    // Select from saved images/videos
                    APTMediaPicker.getInstance(getActivity()).startSavedMediaIntentFromFragment(ComposeFragment.this, 7000000L, ComposeFragment.this);
                }
            }
        }).show();
    }

    /**
     * Stores the file and type before any checks, so an image, or a video that passes the size
     * check, stays attached even if no thumbnail is shown. A null mimeType leaves the file
     * attached with the button unchanged.
     */
    @Override
    public void onMediaSelect(File inputFile, String mimeType) {

        // Verify the result based on media type
        mMediaFile = inputFile;
        mMimeType = mimeType;

        if (mMimeType != null) {
            // Type is matched by substring, so "image/jpeg" goes to the image branch and
            // "video/mp4" to the video branch.
            if (mMimeType.contains("image")) {

                // Image has been successfully picked, display it
                Bitmap bitmap = APTMediaPicker.getInstance(getActivity()).optimizedBitmapFromFile(inputFile);
                // Show thumbnail
                mAttachImageButton.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 200, 200));

            } else if (mMimeType.contains("video")) {

                // Looks up the file's MediaStore row by absolute path to read its recorded size; a
                // file with no row skips the size check entirely.
                Cursor c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.SIZE}, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{inputFile.getAbsolutePath()}, null);
                if (c.getCount() > 0 && c.moveToFirst()) {
                    long size = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                    Log.d(TAG, "Video size " + size / 1000 + " Mbytes");
                    c.close();
                    // Check the file size again before updating the UI (Double check/verify that the file size is valid before showing the thumbnail to user)
                    if (size > 7000000L) {
                        // The mime type is left as picked; only the file is cleared, so a later
                        // send carries no attachment.
                        mMediaFile = null;
                        popUpDialogMessage(getString(R.string.error_dialog_message_title), getString(R.string.error_filesize_message));
                        return; // Return immediately if size is invalid
                    }
                } else {
                    c.close();
                }

                Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(inputFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                // Scales without keeping the aspect ratio, so a 320x240 frame is stretched to
                // 200x200, unlike the centre crop used for images.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbnailBitmap, 200, 200, false);
                mAttachImageButton.setImageBitmap(scaledBitmap);
            }
        }
    }

    @Override
    public void onError(boolean cancelled, Exception exception) {
        // A user cancel stays silent; every other failure shows the same generic attachment error
        // whatever the exception.
        if (!cancelled) {
            popUpDialogMessage(getResources().getString(R.string.generic_error_title), getResources().getString(R.string.compose_attachment_error_generic));
        }
    }

    /**
     * Checks run in order: empty fields first, then a normalized recipient shorter than 11
     * characters. Only if both pass does it send, with a modal progress dialog held until the
     * server reply.
     */
    public void sendMessage() {

        // Check for required fields
        if (emptyFieldFound()) {
            popUpDialogMessage(R.string.error_dialog_message_title, R.string.missing_field_msg);
        } else if (((mRecipient != null) ? (processPhoneNumber(mRecipient.getContactNumber()).length() < 11) : (processPhoneNumber(mRecipientEditText.getText().toString()).length() < 11))) {
            popUpDialogMessage(R.string.error_dialog_message_title, R.string.invalid_no);
        } else {

            // Display progress dialog
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.compose_loading_dialog), true, false);
            progressDialog.show();

            // A passed-in message is reused, so its QR code ID, body, receiver and sender are
            // overwritten in place before posting.
            if (mMessage == null) {
                mMessage = new VDTMessage();
            }
            // Fill in the message from the input
            mMessage.setQRCodeID(mQRCodeID);
            mMessage.setMessage(mBodyEditText.getText().toString());

            if (mRecipient != null) {
                mMessage.setReceiver(processPhoneNumber(mRecipient.getContactNumber()));
                Log.i("phone book", mRecipient.getContactNumber());
            } else {
                mMessage.setReceiver(processPhoneNumber(mRecipientEditText.getText().toString()));
            }

            // With no current user, the sender is sent as an empty string rather than null.
            VDTUser currentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
            if (currentUser != null) {
                mMessage.setSender(currentUser.getMobileNo());
            } else {
                mMessage.setSender("");
            }

            // The attachment is whatever mMediaFile holds at this moment; a forwarded file still
            // being copied is sent as null.
            VDTRestAPI.getInstance(getActivity()).postMessage(mMessage, mMediaFile, mMimeType, new VDTRestAPI.OnResponseMessageCompleted() {
                @Override
                public void onComplete(Integer code, String status, APTJsonVolleyError e) {
                    progressDialog.dismiss();
                    // Only 1001 counts as success. Any other code, or none, shows status, and that
                    // dialog's OK also closes the composer.
                    if (Integer.valueOf(1001).equals(code)) {
                        showSMSConfirmationDialog();
                    } else {
                        showErrorDialog(status);
                    }
                }
            });

        }
    }

    /**
     * Removes dashes, plus signs and spaces, then prefixes "6" unless the result already starts
     * with it. For example, "+60 12-345 6789" becomes "60123456789", and "0123456789" becomes
     * "60123456789". A null input throws.
     */
    private String processPhoneNumber(String mobileNumber) {
        String modifiedOutgoingMobileNumber = mobileNumber.replace("-", "").replace("+", "").replace(" ", "");
        if (!modifiedOutgoingMobileNumber.startsWith("6")) {
            modifiedOutgoingMobileNumber = "6" + modifiedOutgoingMobileNumber;
        }
        return modifiedOutgoingMobileNumber;
    }

    private boolean emptyFieldFound() {
        // A picked contact counts as a recipient even when the field shows no text; the body must
        // always be non-empty.
        return ((mRecipient == null && mRecipientEditText.getText().length() == 0) || mBodyEditText.getText().length() == 0);
    }

    public void dismissComposer() {
        // Signals a successful send to the calling activity
        getActivity().setResult(Activity.RESULT_OK);
        // setResult must come before finish for the code to be delivered to the caller.
        getActivity().finish();
    }

    public void showSMSConfirmationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must choose; both buttons end by closing the composer.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(R.string.compose_notify_sms);
        alertDialog.setPositiveButton("Send SMS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Starts the SMS chooser and then closes the composer at once, without waiting for
                // the SMS app's result.
                sendConfirmationSMS();
                dismissComposer();
            }
        });

        alertDialog.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissComposer();
            }
        });
        alertDialog.show();
    }

    public void sendConfirmationSMS() {
        if (mMessage == null) {
            Log.e(TAG, "Error: Message not ready");
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // Targets the processed receiver number set by sendMessage, and prefills the text from
            // the sms_content string.
            sendIntent.setData(Uri.parse("smsto:" + mMessage.getReceiver()));
            sendIntent.putExtra("sms_body", getResources().getString(R.string.sms_content));
            // The chooser has an empty title; request code 0 is not handled above, so its result
            // falls through to super.onActivityResult.
            startActivityForResult(Intent.createChooser(sendIntent, ""), 0);
        }
    }

    public void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // OK is the only way out, and it closes the composer just as a successful send does.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Error");
        alertDialog.setMessage(errorMessage);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissComposer();
            }
        });
        alertDialog.show();
    }


    /**
     * Copies the forwarded attachment to app-private storage as "forwardMedia.<extension>" on a
     * background thread and returns at once. mMediaFile is set only once the copy is complete. A
     * failure, such as a message with no file, is printed and leaves no attachment.
     */
    private void downloadFile() throws IOException {

        // Runs off the UI thread because it opens a network stream; getActivity() is read from
        // this thread, so the fragment must still be attached while it runs.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //create url and connect
                    File mediaFile = new File(getActivity().getFilesDir(), "forwardMedia." + mMessage.getFileExtension());
                    URL url = new URL(mMessage.getFileUrl());
                    InputStream is = url.openStream();

                    try {
                        FileOutputStream fos = new FileOutputStream(mediaFile);
                        byte[] buffer = new byte[1024];
                        int read;

                        try {
                            // read returns -1 at end of stream; a 0-byte read writes nothing and
                            // the loop continues, so the output is the stream copied in 1 KB
                            // chunks.
                            while ((read = is.read(buffer, 0, buffer.length)) >= 0) {
                                fos.write(buffer, 0, read);
                            }
                        } finally {
                            fos.close();
                        }
                        // Assigned only after the output stream is closed without error, so other
                        // code never sees a partly written file.
                        mMediaFile = mediaFile;
                    } finally {
                        // Refresh the thumbnail whether or not the copy succeeded
                        is.close();
                        // The thumbnail runs on the UI thread because it touches
                        // mAttachImageButton. It uses a video frame, so for a non-video file the
                        // bitmap is null and the button keeps its image.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMediaFile != null) {
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mMediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap != null) {
                                        mAttachImageButton.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 200, 200, false));
                                    }
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        thread.start();
    }


    /**
     * Fills the body from the passed-in message and sets the attachment image from several
     * sources; because the Volley listener and the lines below both set the button's image, the
     * last to run decides what shows.
     */
    private void updateMessageView() {

        mBodyEditText.setText(mMessage.getMessage());
        // Loads the remote file URL with the picker icon as placeholder; a bitmap result is
        // stretched to 200x200, and a failed load leaves the button as the utility sets it.
        APTVolleyImageUtils.setImage(mMessage.getFileUrl(), mAttachImageButton, R.drawable.ic_media_picker, new APTVolleyImageUtils.OnCompletionListener() {
            @Override
            public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception e) {
                if (bitmap != null) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                    mAttachImageButton.setImageBitmap(scaledBitmap);
                }
            }
        });
        // A URL with no local copy yet leaves the image to the Volley load and the download
        // callback; a message with no URL shows the video placeholder.
        if (mMessage.getFileUrl() != null) {
            if (mMediaFile != null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mMediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    mAttachImageButton.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 200, 200, false));
                } else {
                    mAttachImageButton.setImageResource(R.drawable.placeholder_video_new);
                }
            }
        } else {
            mAttachImageButton.setImageResource(R.drawable.placeholder_video_new);
        }
    }


}
