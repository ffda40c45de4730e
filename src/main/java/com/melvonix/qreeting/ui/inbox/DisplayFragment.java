/*
 * Shows one message or one announcement, depending on which JSON string the matching newInstance
 * factory stored in the arguments; onCreate rebuilds that model from it. onViewCreated derives a
 * MIME type from the file extension and either plays a video inline, with a button to a
 * full-screen activity, or loads an image through the Volley helper and scales it to the view's
 * width. Taps open a photo fragment, and long presses offer a DownloadManager download into the
 * public Downloads folder. Only a message turns on the options menu, whose send action opens the
 * compose screen with that message.
 */
package com.melvonix.qreeting.ui.inbox;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvonix.network.volley.APTVolleyImageUtils;
import com.melvonix.qreeting.MainActivity;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.model.VDTAnnouncement;
import com.melvonix.qreeting.model.VDTMessage;
import com.melvonix.qreeting.ui.VDTBaseFragment;
import com.melvonix.qreeting.ui.scan.ComposeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayFragment extends VDTBaseFragment {

    public static final String TAG = "DisplayFragment";

    /**
     * Argument keys: each instance gets exactly one of them, set by the matching newInstance.
     */
    private static final String PARAM_MESSAGE_JSON = "PARAM_MESSAGE_JSON";
    private static final String PARAM_ANNOUNCEMENT_JSON = "PARAM_ANNOUNCEMENT_JSON";

    private RelativeLayout mVideoRelativeLayout;
    private ImageView mMessageImageView;
    private VideoView mMessageVideoView;
    private ProgressBar mProgressBar;
    private TextView mDescriptionTextView;
    private TextView mFooterTextView;
    private ImageButton mFullViewButton;

    private VDTMessage mMessage;
    private VDTAnnouncement mAnnouncement;

    /**
     * The model is stored as a JSON string in the arguments so onCreate can rebuild it, including
     * after the framework recreates the fragment.
     */
    public static DisplayFragment newInstance(VDTMessage message) {
        DisplayFragment fragment = new DisplayFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE_JSON, message.getJsonRecord().toString());
        fragment.setArguments(args);
        return fragment;
    }

    public static DisplayFragment newInstance(VDTAnnouncement announcement) {
        DisplayFragment fragment = new DisplayFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ANNOUNCEMENT_JSON, announcement.getJsonRecord().toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {


            try {

                // The message key is checked first; if it is absent, the announcement key is
                // assumed to be present.
                if (getArguments().getString(PARAM_MESSAGE_JSON) != null) {
                    String jsonString = getArguments().getString(PARAM_MESSAGE_JSON);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Only the message path turns on the options menu, so the send action never
                    // appears for announcements.
                    mMessage = new VDTMessage(jsonObject);

                    // Setting OptionsMenu
                    this.setHasOptionsMenu(true);
                } else {
                    String jsonString = getArguments().getString(PARAM_ANNOUNCEMENT_JSON);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    mAnnouncement = new VDTAnnouncement(jsonObject);
                }
            } catch (JSONException jsonException) {
                // A parse failure is only logged, so both mMessage and mAnnouncement can remain
                // null.
                Log.e(TAG, "JsonException");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, and onViewCreated then changes their visibility according to
        // the media type.
        final View view = inflater.inflate(R.layout.fragment_message, container, false);
        mVideoRelativeLayout = (RelativeLayout) view.findViewById(R.id.message_rl_video);
        mMessageImageView = (ImageView) view.findViewById(R.id.message_iv_media);
        mMessageVideoView = (VideoView) view.findViewById(R.id.message_iv_video);
        mProgressBar = (ProgressBar) view.findViewById(R.id.message_pb_video);
        mDescriptionTextView = (TextView) view.findViewById(R.id.message_tv_description);
        mFooterTextView = (TextView) view.findViewById(R.id.message_tv_footnote);
        mFullViewButton = (ImageButton) view.findViewById(R.id.message_btn_fullview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mMessage != null) {
            String phoneNumber = mMessage.getCorrespondent(getActivity());
            // The title is the device contact name when the number is saved in contacts, otherwise
            // the raw number.
            String title = getContactNameFromDevice(phoneNumber) == null ? phoneNumber : getContactNameFromDevice(phoneNumber);
            ((MainActivity) getActivity()).updateActionBarTitle(0, title);
        }

        String descriptionText = null;
        String fileExtension = null;

        // Initialize URL
        String URL = null;

        // Check if Message or Announcement
        if (mMessage != null) {
            descriptionText = mMessage.getMessage();
            fileExtension = mMessage.getFileExtension();
            URL = mMessage.getFileUrl();
        } else if (mAnnouncement != null) {
            descriptionText = mAnnouncement.getMessage();
            fileExtension = mAnnouncement.getFileExtension();
            URL = mAnnouncement.getUrl();
        }

        // Remove the dots from the file extension
        fileExtension = fileExtension.replace(".", "");
        // For example ".mp4" becomes "mp4", which MimeTypeMap maps to "video/mp4".
        Log.d("extension",fileExtension);
        // Create a MIME type object from file extension
        final MimeTypeMap mime = MimeTypeMap.getSingleton();

        // The lookup returns null for an extension it does not know, which disables both media
        // branches below.
        final String mimeType = mime.getMimeTypeFromExtension(fileExtension.trim());

        if (mimeType != null) {
            Log.i("MimeType", mimeType);
        }

        // Setting description text
        mDescriptionTextView.setText(descriptionText);

        // With no URL or an unknown type, neither branch runs, and the media views keep their
        // layout visibility.
        if (URL != null && mimeType != null) {
            // A substring test, so any type such as "video/mp4" or "video/3gpp" takes this branch.
            if (mimeType.contains("video")) {

                // Add the url to open video in separate fullscreen
                Log.i("Video URL", URL);
                        // The anonymous click listener below needs a final copy of the URL to
                        // capture.
                        final String videoURL = URL;
                        mFullViewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG,"Start new full screen");
                                Intent videoActivity = new Intent(getActivity(), VideoActivity.class); //send to video
                                videoActivity.putExtra(VideoActivity.VIDEO_URL, videoURL);
                                startActivity(videoActivity);
                            }
                        });

                // Show RelativeLayout that contains progress bar and video view
                mVideoRelativeLayout.setVisibility(View.VISIBLE);

                // Show progress bar
                mProgressBar.setVisibility(View.VISIBLE);

                // Show video view
                mMessageVideoView.setVisibility(View.VISIBLE);

                mMessageVideoView.setVideoPath(URL);
                MediaController mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(mMessageVideoView);
                mMessageVideoView.setMediaController(mediaController);

                // The progress bar shown above stays visible until the player is prepared.
                mMessageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });

                // Returning false reports the error as unhandled, so the platform's default error
                // handling still runs after the logging.
                mMessageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, "VideoView error: ");
                        // The what and extra codes are decoded separately because extra carries
                        // the more specific cause.
                        switch (what) {
                            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_UNKNOWN");
                                break;
                            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_SERVER_DIED");
                                break;
                            default:
                                Log.e(TAG, "VideoView error (what): NOT SPECIFIED");
                                break;
                        }
                        switch (extra) {
                            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_UNSUPPORTED");
                                break;
                            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_MALFORMED");
                                break;
                            case MediaPlayer.MEDIA_ERROR_IO:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_IO");
                                break;
                            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_TIMED_OUT");
                                break;
                            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                Log.e(TAG, "VideoView error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                                break;
                            default:
                                Log.e(TAG, "VideoView error (extra): NOT SPECIFIED");
                                break;
                        }

                        return false;
                    }
                }); // MediaPlayer.OnErrorListener

                // Playback is requested at once; the video begins when preparation finishes.
                mMessageVideoView.start();

            } else if (mimeType.contains("image")) {

                // Show image view
                mMessageImageView.setVisibility(View.VISIBLE);

                APTVolleyImageUtils.setImage(URL, mMessageImageView, 0, new APTVolleyImageUtils.OnCompletionListener() {
                    @Override
                    public void onComplete(@Nullable Bitmap bitmap, @Nullable Exception exception) {

                        if (exception == null && bitmap != null) {
                            Log.d(TAG,"Bitmap width " + bitmap.getWidth());
                            Log.d(TAG,"Bitmap height " + bitmap.getHeight());
                            // The height keeps the aspect ratio: a 800x600 bitmap in a view
                            // measured 400 wide gives 400*600/800 = 300. Multiplying before
                            // dividing keeps integer precision.
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,mMessageImageView.getMeasuredWidth(), (mMessageImageView.getMeasuredWidth() * bitmap.getHeight()) / bitmap.getWidth(), false);
                            mMessageImageView.setImageBitmap(resizedBitmap);
                            Log.d(TAG, "Resized");
                        }
                    }
                });

            }
        }

        // Setting onLongClickListener for video view
        mVideoRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDownloadDialog(R.string.download_video);
                return true;
            }
        });

        // Setting onClickListener for mMessageImageView
        mMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read again when tapped rather than taken from the local variable in
                // onViewCreated.
                String URL = null;

                if (mMessage != null) {
                    URL = mMessage.getFileUrl();
                } else if (mAnnouncement != null) {
                    URL = mAnnouncement.getUrl();
                }


                if (URL != null) {
                    // Attach a specific VDTPhotoFragment
                    VDTPhotoFragment photoFragment = VDTPhotoFragment.newInstance(URL, "");
                    // Replacing the inbox container and adding to the back stack lets Back return
                    // to this fragment.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.inbox_container, photoFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack("VDTPhotoFragment")
                            .commit();
                }
            }
        });

        // Setting on long click listener for image view
        mMessageImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String fileExtension = null;

                // Check if Message or Announcement
                if (mMessage != null) {
                    fileExtension = mMessage.getFileExtension();
                } else if (mAnnouncement != null) {
                    fileExtension = mAnnouncement.getFileExtension();
                }

                // Offer to download the file
                if (fileExtension != null && mimeType != null && mimeType.contains("image")) {
                    showDownloadDialog(R.string.download_img);
                }

                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).updateActionBarTitle(R.drawable.title_logo, "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_compose, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            Intent composeActivityWithMessage = new Intent(getActivity(), ComposeActivity.class);
            // The options menu is enabled only for messages, so this menu item is only shown when
            // mMessage was set.
            composeActivityWithMessage.putExtra(ComposeActivity.EXTRA_MESSAGE, mMessage);
            startActivity(composeActivityWithMessage);
        }
        // The superclass is still called after the send action has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show a download dialog with the given title for images and videos.
     *
     * @param resId string resource of the dialog title
     */
    private void showDownloadDialog(int resId) {

        // Because the dialog cannot be cancelled, it closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(resId))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String URL = null;
                        String fileName = null;

                        if (mMessage != null) {
                            URL = mMessage.getFileUrl();
                            // A message file is named after its sender, while an announcement file
                            // is named after its message text.
                            fileName = (mMessage.getSender() + "." + mMessage.getFileExtension());
                        } else if (mAnnouncement != null) {
                            URL = mAnnouncement.getUrl();
                            fileName = (mAnnouncement.getMessage() + "." + mAnnouncement.getFileExtension());
                        }

                        if (URL != null && fileName != null) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));

                            // toFileName keeps the name inside Downloads by removing path
                            // separators.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(fileName));
                            request.allowScanningByMediaScanner();
                            // The system notification stays visible after the download finishes,
                            // so the user can open the file from it.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            downloadManager.enqueue(request);

                        }
                    }
                });
        builder.show();

    }

    /**
     * Turn the given text into a single file name within the download folder.
     *
     * @param name the proposed file name
     * @return the name with path separators replaced
     */
    private static String toFileName(String name) {
        // For example "a/b\\c" becomes "a_b_c", so the name cannot point into a subdirectory.
        String fileName = name.replace('/', '_').replace('\\', '_');
        // A bare "." or ".." would name a directory, so they become "_" and "__".
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Get contact name from a phone number. Returns null if the contact is not saved in the user's device.
     *
     * @param phoneNumber
     * @return the name of the contact from the phone number
     */
    private String getContactNameFromDevice(String phoneNumber) {

        String name = null;
        ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        // Uri.encode escapes the number so characters such as '+' or spaces are safe as a single
        // path segment.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // An empty number skips the query and the method returns null, so the caller falls back to
        // showing the number itself.
        if (!phoneNumber.isEmpty()) {
            Cursor myCursor = contentResolver.query(contactUri, projection, null, null, null);
            if (myCursor.moveToFirst()) {
                // Only the first matching contact is used when several share the number.
                name = myCursor.getString(myCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            myCursor.close();
        }

        return name;
    }
}
