/*
 * Runs photo or video capture, or media selection, through other apps and turns the answer into a
 * size-checked file under the app's files directory for an OnMediaSelectListener. The singleton
 * shares its listener, pending capture file and byte limit across calls. A start method sets these
 * and launches from a fragment; the host then passes the activity result to isMediaPickerRequest
 * and then finishMediaPickerActivity, which reads and clears them. The host should also forward
 * onSaveInstanceState and onRestoreInstanceState so that a pending capture survives recreation.
 * optimizedBitmapFromFile stands apart.
 */
package com.melvonix.util.mediapicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or a video with the camera app, or picks saved media, and hands the result to the
 * listener as a file of the picker's with its MIME type.
 */
public class APTMediaPicker {

    public enum MediaQuality {
        LOW, HIGH
    }

    /**
     * These are the codes the fragment gets back in onActivityResult. isMediaPickerRequest tells
     * them apart from the host's own codes, and finishMediaPickerActivity picks its branch by
     * them.
     */
    private static final int REQUEST_PHOTO_CAPTURE = 7301;
    private static final int REQUEST_VIDEO_CAPTURE = 7302;
    private static final int REQUEST_SAVED_MEDIA = 7303;
    private static final int MAX_BITMAP_SIDE = 1024;
    /**
     * Bundle keys, written only while a capture file is pending.
     */
    private static final String STATE_CAPTURE_FILE = "APTMediaPicker.captureFile";
    private static final String STATE_MAX_BYTES = "APTMediaPicker.maxBytes";

    private static APTMediaPicker sInstance;

    /**
     * The application context, so the singleton holds on to no activity.
     */
    private final Context mContext;
    private OnMediaSelectListener mListener;
    /**
     * Where the camera app is told to write. startCapture sets it, and it is cleared when the
     * result is handled or the launch fails.
     */
    private File mCaptureFile;
    private long mMaxBytes;

    private APTMediaPicker(Context context) {
        mContext = context.getApplicationContext();
    }

    public static APTMediaPicker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new APTMediaPicker(context);
        }
        return sInstance;
    }

    public void startCameraIntentFromFragment(Fragment fragment, long maxBytes, OnMediaSelectListener listener) {
        startCapture(fragment, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ".jpg", REQUEST_PHOTO_CAPTURE, maxBytes, listener);
    }

    public boolean startVideoCaptureIntentFromFragment(Fragment fragment, long maxBytes, long maxDurationMillis,
                                                       MediaQuality quality, OnMediaSelectListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera app is also given the size limit, but the file's length is still checked once
        // the result comes back.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxBytes);
        // The duration extra is in whole seconds: 30500 ms becomes 30 through integer division,
        // and anything under 1000 ms becomes 0.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (maxDurationMillis / 1000));
        // MediaStore reads 0 as low quality and 1 as high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality == MediaQuality.LOW ? 0 : 1);
        return startCapture(fragment, intent, ".mp4", REQUEST_VIDEO_CAPTURE, maxBytes, listener);
    }

    /**
     * No capture file is set here; the chosen content is copied into a new file only when the
     * result arrives.
     */
    public void startSavedMediaIntentFromFragment(Fragment fragment, long maxBytes, OnMediaSelectListener listener) {
        mListener = listener;
        mMaxBytes = maxBytes;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        fragment.startActivityForResult(intent, REQUEST_SAVED_MEDIA);
    }

    private boolean startCapture(Fragment fragment, Intent intent, String extension, int requestCode, long maxBytes,
                                 OnMediaSelectListener listener) {
        mListener = listener;
        mMaxBytes = maxBytes;
        try {
            mCaptureFile = newMediaFile(extension);
            // The authority is the package name plus .fileprovider. getUriForFile throws
            // IllegalArgumentException when no such provider covers the file, and that exception
            // is caught below.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mCaptureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (IOException | ActivityNotFoundException | IllegalArgumentException e) {
            // Clearing it means a later result is not read against a file that was never written.
            mCaptureFile = null;
            return false;
        }
    }

    private File newMediaFile(String extension) throws IOException {
        File dir = new File(mContext.getFilesDir(), "media");
        // The folder is created only when it is missing. A failure to create it becomes an
        // IOException, which the callers turn into a false return or an onError.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Names differ by their millisecond timestamp. Only the File object is made here; nothing
        // is created on disk.
        return new File(dir, "media_" + System.currentTimeMillis() + extension);
    }

    public boolean isMediaPickerRequest(int requestCode) {
        return requestCode == REQUEST_PHOTO_CAPTURE || requestCode == REQUEST_VIDEO_CAPTURE || requestCode == REQUEST_SAVED_MEDIA;
    }

    public void finishMediaPickerActivity(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out, is reported as cancelled
        // with no exception, and the pending capture file is dropped.
        if (resultCode != Activity.RESULT_OK) {
            mCaptureFile = null;
            mListener.onError(true, null);
            return;
        }
        try {
            File file;
            String mimeType;
            if (requestCode == REQUEST_SAVED_MEDIA) {
                // A null intent or URI throws a NullPointerException, which is caught below as a
                // RuntimeException and reported as an error that is not a cancel.
                Uri uri = data.getData();
                mimeType = mContext.getContentResolver().getType(uri);
                // The extension comes from the MIME type; for example, video/mp4 gives .mp4.
                file = newMediaFile("." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
                copy(uri, file);
            } else {
                // For a capture, the camera app wrote into mCaptureFile. It is null if the
                // picker's state was lost and not restored, and the check below reports that.
                file = mCaptureFile;
                mimeType = requestCode == REQUEST_PHOTO_CAPTURE ? "image/jpeg" : "video/mp4";
            }
            mCaptureFile = null;
            // An empty file means the camera app returned OK without writing anything.
            if (file == null || file.length() == 0) {
                throw new IOException("No media was saved");
            }
            // Example with mMaxBytes 5000000: a 6000000-byte file is deleted and reported as an
            // error, while a file of exactly 5000000 bytes passes.
            if (file.length() > mMaxBytes) {
                file.delete();
                throw new IOException("The media is larger than " + mMaxBytes + " bytes");
            }
            mListener.onMediaSelect(file, mimeType);
        } catch (IOException | RuntimeException e) {
            // Every failure after a RESULT_OK reaches the listener with cancelled set to false.
            mListener.onError(false, e);
        }
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when reading or writing fails.
            in.close();
            out.close();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved unless a capture is pending.
        if (mCaptureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, mCaptureFile.getAbsolutePath());
            outState.putLong(STATE_MAX_BYTES, mMaxBytes);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, OnMediaSelectListener listener) {
        mListener = listener;
        // The listener is always replaced; the capture state is restored only when the bundle
        // holds a pending file.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAPTURE_FILE)) {
            mCaptureFile = new File(savedInstanceState.getString(STATE_CAPTURE_FILE));
            mMaxBytes = savedInstanceState.getLong(STATE_MAX_BYTES);
        }
    }

    /**
     * Decodes the file scaled down by powers of two until neither side exceeds 1024 pixels.
     */
    public Bitmap optimizedBitmapFromFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // Example for 4000 x 3000: 4000/1 and 4000/2 are above 1024, but 4000/4 = 1000 is not, so
        // inSampleSize ends at 4 and the decoded bitmap is about 1000 x 750.
        while (options.outWidth / options.inSampleSize > MAX_BITMAP_SIDE || options.outHeight / options.inSampleSize > MAX_BITMAP_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public interface OnMediaSelectListener {
        void onMediaSelect(File inputFile, String mimeType);

        void onError(boolean cancelled, Exception exception);
    }
}
