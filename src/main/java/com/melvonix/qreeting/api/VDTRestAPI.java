/*
 * Wraps every server call the app makes and keeps the state those calls share, behind one instance
 * handed out by getInstance. Building that instance warns about disabled location services or Play
 * Services, starts a one-shot location request, and then keeps the application context. The
 * location fix, or the last location error, is later read by the request builders that send
 * Latitude and Longitude. The signed-in user is cached in memory and mirrored to
 * SharedPreferences, and retrieveMessage needs it. Each request method builds a parameter map,
 * POSTs it by endpoint name, and turns the JSON reply into a code, message, model objects and
 * error for its listener.
 */
package com.melvonix.qreeting.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyHttpClient;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.model.VDTAcknowledgement;
import com.melvonix.qreeting.model.VDTAnnouncement;
import com.melvonix.qreeting.model.VDTItem;
import com.melvonix.qreeting.model.VDTMessage;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.util.location.APTLocationManager;
import com.melvonix.util.mediapicker.APTMediaPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to handle API Call
 */

public class VDTRestAPI extends APTVolleyHttpClient implements APTLocationManager.OnLocationChangedListener{
    public static final String TAG = "VDTRestAPI";
    /**
     * Holds the one shared instance; it is created on the first getInstance call and then reused.
     */
    private static VDTRestAPI sInstance;

    /**
     * Filled lazily from SharedPreferences by getCurrentUser and replaced by setCurrentUser; null
     * means no stored user.
     */
    private VDTUser mCurrentUser;
    private Context mContext;
    /**
     * Cached thread pool that postMessage uses, so file reading and bitmap compression happen off
     * the calling thread.
     */
    private ExecutorService mExecutorService;
    /**
     * The latest location fix, or null until onLocationChanged first runs; request builders send
     * empty or missing coordinates while it is null.
     */
    private Location mLocation;
    /**
     * Set by onError from location updates and cleared by the next fix; consumerQRScanValidation
     * reports it in place of the server's message.
     */
    private String mLocationErrorMessage;

    /**
     * Protected, so callers go through getInstance; the context passed here must be able to show
     * dialogs, because the warnings below are built from it.
     */
    protected VDTRestAPI(Context context){
        super(context);
        this.mContext = context;

        this.mExecutorService = Executors.newCachedThreadPool();
        this.setBaseUrl("https://api.example/Gateway/Gateway.svc");

        // Picks the provider before any checks run: the network provider if it is enabled,
        // otherwise GPS.
        LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isLocationEnabled = APTLocationManager.isLocationEnabled(mContext);
        // Shows a warning only; location updates are still requested below whatever the result.
        if (!isLocationEnabled) {
            String msg = mContext.getString(R.string.location_services_disabled_message);
            String title = mContext.getString(R.string.location_services_disabled_title);
            popUpDialogMessage(title, msg);
        }

        /* Check Google Play Service available */
        int checker = APTLocationManager.isGooglePlayServicesAvailable(mContext);
        // Any result other than SUCCESS gets a generic error dialog; construction still goes on.
        if (checker != ConnectionResult.SUCCESS) {
            String title = mContext.getString(R.string.error_dialog_message_title);
            String msg = "Error on the PlayServices";
            popUpDialogMessage(title, msg);
        }

        // This instance is the listener, so the fix and any error come back through
        // onLocationChanged and onError.
        if (isNetworkEnabled) {
            /* Use Network provider */
            APTLocationManager.getInstance(mContext).getUserLocation(LocationManager.NETWORK_PROVIDER,
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                    5000,10000, 30000, 0, this);
        } else {
            /* Use GPS provider */
            APTLocationManager.getInstance(mContext).getUserLocation(LocationManager.GPS_PROVIDER,
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                    5000,10000, 30000, 0, this);
        }

        // The dialogs above needed the caller's window; the singleton outlives it.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used to build the instance; the context given on later
     * calls is ignored.
     */
    public static VDTRestAPI getInstance(Context context){
        if (VDTRestAPI.sInstance == null){
            VDTRestAPI.sInstance = new VDTRestAPI(context);
        }

        return VDTRestAPI.sInstance;
    }

    /**
     * Lazily reads the user from the preferences file named after this class, under the key
     * USER_JSON_RECORD. If the stored JSON cannot be parsed, the error is logged and null is
     * returned, and the next call tries again.
     */
    public VDTUser getCurrentUser() {
        if (this.mCurrentUser == null) {
            SharedPreferences sharedPrefs = this.mContext.getSharedPreferences(
                    VDTRestAPI.class.getSimpleName(), Context.MODE_PRIVATE);
            if (sharedPrefs.contains("USER_JSON_RECORD")) {
                String jsonString = sharedPrefs.getString("USER_JSON_RECORD", null);
                if (jsonString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        this.mCurrentUser = new VDTUser(jsonObject);
                    } catch (JSONException e) {
                        Log.e(this.getClass().getSimpleName(), "Read current user from SharedPreferences JSON error = " + e);
                    }
                }
            }
        }
        return this.mCurrentUser;
    }

    /**
     * Updates the cache and the stored copy together. Passing null removes the stored record. A
     * user whose getJsonRecord returns null changes only the in-memory field, so the earlier
     * stored record stays in place and would still load after a restart.
     */
    public void setCurrentUser(VDTUser currentUser) {
        this.mCurrentUser = currentUser;

        SharedPreferences sharedPrefs = this.mContext.getSharedPreferences(
                VDTRestAPI.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        if (this.mCurrentUser != null) {
            JSONObject jsonObject = this.mCurrentUser.getJsonRecord();
            if (jsonObject != null) {
                sharedPrefsEditor.putString("USER_JSON_RECORD", jsonObject.toString());
            }
        } else {
            sharedPrefsEditor.remove("USER_JSON_RECORD");
        }
        // apply writes in the background, so this call returns before the preferences file on disk
        // is updated.
        sharedPrefsEditor.apply();
    }

    /**
     * Keeps only the first fix after the request starts, because updates are stopped right after
     * the location is stored.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocationErrorMessage = null;

        Log.i("Latitude", String.format("User location: (%.3f, %.3f)",
                location.getLatitude(),
                location.getLongitude()));
        mLocation = location;

        /*Stop location updates*/
        APTLocationManager.getInstance(mContext).stopLocationUpdates();
    }

    /**
     * Keeps the message so a failed QR scan can report the location problem; mLocation is left as
     * it was.
     */
    @Override
    public void onError(Exception e) {
        Log.d("VDTRestAPI", "Location update error: " + e.getMessage());
        mLocationErrorMessage = e.getMessage();
    }

    /**
     * Sends the user's profile with the fixed Distance "100" and the current coordinates, or empty
     * strings if there is no fix yet.
     */
    public void consumerUpdateProfile(VDTUser user, final OnResponseMessageCompleted listener) {
        HashMap<String,Object> parameters = new HashMap<>();
        parameters.put("MobileNo", user.getMobileNo());
        parameters.put("DeviceID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        Log.d("VDTRestAPI", "id " + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        parameters.put("FullName", user.getFullName());
        parameters.put("DOB", user.getDOB());
        parameters.put("Gender", user.getGender());
        parameters.put("State", user.getState());
        parameters.put("Distance", "100");

        if (mLocation != null) {
            parameters.put("Latitude", mLocation.getLatitude());
            parameters.put("Longitude", mLocation.getLongitude());
        } else {
            parameters.put("Latitude", "");
            parameters.put("Longitude", "");
        }

        POST("ConsumerUpdateProfile", parameters, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                Log.d(TAG, "Activation result: " + o);
                JSONObject jsonObject = (JSONObject) o;
                // Reads the acknowledgement from the top level of the reply, not from an
                // Acknowledgement child, and passes its code on whatever its value.
                VDTAcknowledgement aknw = new VDTAcknowledgement(jsonObject);
                listener.onComplete(aknw.getCode(), aknw.getMessage(), aknw.getAPIError());
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                // Transport failures report code 0 together with the error's message.
                listener.onComplete(0, e.getMessage(), e);
            }
        });

    }

    /**
     * Runs entirely on the executor, so the HTTP POST is started from a worker thread; only the
     * read-failure callback is posted to the main thread. The listener may be null.
     */
    public void postMessage(final VDTMessage message, final File mediaFile, final String mediaMimeType, final OnResponseMessageCompleted listener) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                /*
                 - Parameters required to call the API
                 */
                HashMap<String,Object> parameters = new HashMap<>();
                parameters.put("DeviceID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                Log.d(TAG, "id " + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                parameters.put("Distance", 100);
                parameters.put("ID", "00000000-0000-0000-0000-000000000000");
                parameters.put("Message", message.getMessage());
                parameters.put("MobileNo", message.getSender());
                parameters.put("QRCodeID", message.getQRCodeID());
                parameters.put("Receiver", message.getReceiver());
                parameters.put("Sender", message.getSender());

                if (mLocation != null) {
                    parameters.put("Latitude", mLocation.getLatitude());
                    parameters.put("Longitude", mLocation.getLongitude());
                } else {
                    parameters.put("Latitude", "");
                    parameters.put("Longitude", "");
                }

                if (mediaFile != null) {
                    HashMap<String, Object> fileData = new HashMap<>();
                    fileData.put("FileName", mediaFile.getName());
                    // Takes the extension from the last dot, keeping the dot: "clip.mp4" gives
                    // ".mp4", and a name with no dot gives "".
                    String mediaTypeText = mediaFile.getName().lastIndexOf('.') < 0 ? "" : mediaFile.getName().substring(mediaFile.getName().lastIndexOf('.'));
                    fileData.put("Extension", mediaTypeText);

                    Log.i("File name", mediaFile.getName());
                    Log.i("File extension", mediaTypeText);

                    byte[] array = null;
                    /* Convert file to bytes array */
                    if (mediaMimeType != null && mediaMimeType.contains("image")) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap photoBitmap = APTMediaPicker.getInstance(mContext).optimizedBitmapFromFile(mediaFile);
                        // A bitmap that cannot be decoded leaves array null, which fails the post
                        // below.
                        if (photoBitmap != null) {
                            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90 /*quality*/, stream);
                            array = stream.toByteArray();
                            fileData.put("Extension", ".jpg");
                        }
                    } else {
                        try {
                            FileInputStream fis = new FileInputStream(mediaFile);
                            try {
                                // The buffer is sized from the file length, cast to int, and
                                // filled with a single read call.
                                array = new byte[(int) mediaFile.length()];
                                fis.read(array);
                            } finally {
                                fis.close();
                            }
                        } catch (IOException e) {
                            Log.e("VDTRestAPI", "IOException converting File to bytes = " + e.getLocalizedMessage());
                            array = null;
                        }
                    }

                    /* An unreadable file fails the post; the listener hears it on the main thread */
                    if (array == null) {
                        final APTJsonVolleyError error = new APTJsonVolleyError("Cannot read " + mediaFile.getName());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onComplete(0, error.getMessage(), error);
                            }
                        });
                        // Returns before POST, so no request is sent when the media could not be
                        // read.
                        return;
                    }

                    /* Convert file bytes to unsigned integer values */
                    List<Integer> intArray = new ArrayList<>();
                    // Masks each signed byte into 0..255 so the JSON carries unsigned numbers; for
                    // example byte -1 becomes 255 and byte -128 becomes 128.
                    for (int i=0; i<array.length; i++)
                        intArray.add(array[i] & 0xFF); // or & 255

                    fileData.put("Data", intArray);

                    // Wraps FileName, Extension and Data into the nested File object of the
                    // request.
                    JSONObject jsonFile = new JSONObject(fileData);
                    parameters.put("File", jsonFile);
                }
                POST("PostMessage", parameters, new OnHttpResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject jsonObject = (JSONObject) o;
                        VDTAcknowledgement aknw = new VDTAcknowledgement(jsonObject);
                        if (listener != null) {
                            // Only code 1001 clears the error; any other code passes on the
                            // acknowledgement's API error together with the code and message.
                            if (Integer.valueOf(1001).equals(aknw.getCode())) {
                                listener.onComplete(aknw.getCode(), aknw.getMessage(), null);
                            } else {
                                listener.onComplete(aknw.getCode(), aknw.getMessage(), aknw.getAPIError());
                            }
                        }
                    }

                    @Override
                    public void onError(APTJsonVolleyError e) {
                        if (listener != null)
                            listener.onComplete(0, "", e);
                    }
                });
            }
        });
    }

    public void deleteMessage(VDTMessage message, final OnResponseMessageCompleted listener) {
        /*
         - Parameters required to call the API
         */
        HashMap<String,Object> parameters = new HashMap<>();
        // Deleting is done by sending a status change for the message's ID to UpdateMessageStatus.
        parameters.put("MessageID", message.getID());
        parameters.put("Status", 2);

        POST("UpdateMessageStatus", parameters, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                try {
                    // Reads Code and Message at the top level of the reply; if either is missing,
                    // getInt or getString throws and the catch reports code 0 with the exception
                    // text and no error object.
                    Integer code = jsonObject.getInt("Code");
                    String message = jsonObject.getString("Message");

                    if (listener != null)
                        listener.onComplete(code, message, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onComplete(0, e.getMessage(), null);
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                // On transport failure both code and message are null, unlike the other methods,
                // which use 0.
                if (listener != null)
                    listener.onComplete(null, null, e);
            }
        });
    }

    //Scan QR code and get Item Details
    public void consumerQRScanValidation(String QRCodeText, final OnConsumerQRScanValidationCompleteListener listener) {
        /*
         - Parameters required to call the API
         */
        HashMap<String,Object> parameters = new HashMap<>();
        parameters.put("DeviceID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        Log.d(TAG, "id " + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        parameters.put("Distance", 100);

        // With no fix yet, mLocation is null and the exception is swallowed, so Latitude and
        // Longitude are left out of the request instead of sent empty.
        try {
            parameters.put("Latitude", mLocation.getLatitude());
            parameters.put("Longitude", mLocation.getLongitude());
        }catch (Exception e){
            //nothing
        }

        parameters.put("QRCode", QRCodeText);
        POST("ConsumerQRScanValidation", parameters, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                //Flow continue only if API request is successful
                VDTAcknowledgement aknw = new VDTAcknowledgement(jsonObject.optJSONObject("Acknowledgement"));
                if (Integer.valueOf(1001).equals(aknw.getCode())) {
                    try {
                        // The item is built from the whole reply; any failure while building it
                        // gives a null item with the acknowledgement's message.
                        VDTItem item = new VDTItem(jsonObject);
                        listener.onComplete(item, "", null);
                    } catch (Exception e) {
                        listener.onComplete(null, aknw.getMessage(), new APTJsonVolleyError("JSONException"));
                    }
                } else {
                    // A pending location error takes priority over the server's reason for
                    // rejecting the scan.
                    if (mLocationErrorMessage != null) {
                        listener.onComplete(null, mLocationErrorMessage, new APTJsonVolleyError(mLocationErrorMessage));
                    } else {
                        listener.onComplete(null, aknw.getMessage(), aknw.getAPIError());
                    }
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                if (listener != null)
                    listener.onComplete(null, "", e);
            }
        });
    }

    //Get announcements
    public void getAnnouncements(final OnRetrieveAnnouncementsCompleteListener listener) {
        /*
         - Parameters required to call the API
         */
        HashMap<String,Object> parameters = new HashMap<>();
        parameters.put("CompanyID", "YOUR_COMPANY_ID");
        // Sends Type -1 with the CompanyID; the reply's Data array holds the announcements.
        parameters.put("Type", -1);

        POST("GetAnnouncement", parameters, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject responseJSON = (JSONObject) o;
                VDTAcknowledgement aknw = new VDTAcknowledgement(responseJSON.optJSONObject("Acknowledgement"));
                if (Integer.valueOf(1001).equals(aknw.getCode())) {

                    try {
                        List<VDTAnnouncement> announcementList = new ArrayList<VDTAnnouncement>();

                        //Acquire announcement JSONArray
                        JSONArray announcementJSONArray = responseJSON.getJSONArray("Data");

                        //Convert the array into VDTAnnouncement
                        for (int i = 0; i < announcementJSONArray.length(); i++) {
                            VDTAnnouncement announcement = new VDTAnnouncement((JSONObject) announcementJSONArray.get(i));
                            announcementList.add(announcement);
                        }

                        listener.onComplete(aknw.getCode(), announcementList, null);
                    } catch (JSONException e) {
                        // A missing or malformed Data array keeps the success code but returns a
                        // null list and a JSONException error.
                        listener.onComplete(aknw.getCode(), null, new APTJsonVolleyError("JSONException"));
                    }
                } else {
                    listener.onComplete(aknw.getCode(), null, aknw.getAPIError());
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                if (listener != null)
                    listener.onComplete(0, null, e);
            }
        });
    }

    //get message list
    public void retrieveMessage(@Nullable String QRCodeID, final OnRetrieveMessageCompleteListener listener) {
        /*
         - Parameters required to call the API
         */
        VDTUser user = this.getCurrentUser();
        // Needs a stored user; without one the listener is called at once, on the caller's thread,
        // with code 0 and no request is sent.
        if (user == null) {
            listener.onComplete(0, null, new APTJsonVolleyError("Not logged in"));
        } else {
            HashMap<String,Object> parameters = new HashMap<>();
            parameters.put("MobileNo", user.getMobileNo());

            // A null QR code ID is sent as an empty string, so the QRCode key is always present.
            if (QRCodeID == null) {
                parameters.put("QRCode", "");
            }else {
                parameters.put("QRCode", QRCodeID);
            }

            POST("RetrieveMessage", parameters, new OnHttpResponseListener() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject responseJSON = (JSONObject) o;
                    VDTAcknowledgement aknw = new VDTAcknowledgement(responseJSON.optJSONObject("Acknowledgement"));
                    if (Integer.valueOf(1001).equals(aknw.getCode())) {

                        try {
                            List<VDTMessage> messageArrayList = new ArrayList<VDTMessage>();
                            //Acquire message JSONArray
                            JSONArray messageJSONArray = responseJSON.getJSONArray("Messages");

                            //Convert the array into VDTMessage
                            for (int i = 0; i < messageJSONArray.length(); i++) {
                                VDTMessage message = new VDTMessage((JSONObject) messageJSONArray.get(i));
                                messageArrayList.add(message);
                            }

                            listener.onComplete(aknw.getCode(), messageArrayList, null);
                        } catch (JSONException e) {
                            listener.onComplete(aknw.getCode(), null, new APTJsonVolleyError("JSONException"));
                        }
                    } else {
                        listener.onComplete(aknw.getCode(), null, aknw.getAPIError());
                    }
                }

                @Override
                public void onError(APTJsonVolleyError e) {
                    if (listener != null)
                        listener.onComplete(0, null, e);
                }
            });
        }
    }

    public void markMessageAsRead(@Nullable String MessageID, final OnResponseMessageCompleted listener) {
        /*
         - Parameters required to call the API
         */
        HashMap<String,Object> parameters = new HashMap<>();
        // A null ID is still sent, as an empty string; the server's acknowledgement decides the
        // result.
        if (MessageID == null) {
            parameters.put("ID", "");
        }else {
            parameters.put("ID", MessageID);
        }

        POST("MarkMessageAsRead", parameters, new OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject responseJSON = (JSONObject) o;
                // Like consumerUpdateProfile, the acknowledgement is read from the top level of
                // the reply rather than from an Acknowledgement child.
                VDTAcknowledgement aknw = new VDTAcknowledgement(responseJSON);
                if (Integer.valueOf(1001).equals(aknw.getCode())) {
                    listener.onComplete(aknw.getCode(), aknw.getMessage(), null);
                } else {
                    // On a rejected request the message is null; the reason is carried only by the
                    // API error.
                    listener.onComplete(aknw.getCode(), null, aknw.getAPIError());
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                Log.d("Fail", "Mark read");
                if (listener != null)
                    listener.onComplete(0, null, e);
            }
        });
    }

    //Pop-up alert dialog
    public void popUpDialogMessage(String title, String msg)
    {
        // A null title falls back to the app name from resources.
        String t = title;
        if (t == null) {
            t = mContext.getResources().getString(R.string.app_name);
        }

        // Builds the dialog from the current mContext, which after construction is the application
        // context rather than the caller's window.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the OK button is the only way to close the dialog.
        builder.setCancelable(false);
        builder.setTitle(t);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Callback for requests that return only a status: code, message and error. Code is 0 on
     * transport failures, except in deleteMessage, where it is null.
     */
    public interface OnResponseMessageCompleted {
        void onComplete(Integer code, String message, APTJsonVolleyError error);
    }

    /**
     * Callback for a QR scan: the item on success, otherwise null with a message and an error.
     */
    public interface OnConsumerQRScanValidationCompleteListener {
        void onComplete(VDTItem item, String message, APTJsonVolleyError error);
    }

    /**
     * Callback for announcements; the list is null whenever error is set.
     */
    public interface OnRetrieveAnnouncementsCompleteListener {
        void onComplete(Integer code, List<VDTAnnouncement> announcement, APTJsonVolleyError error);
    }

    /**
     * Callback for the message list; the list is null whenever error is set, including when no
     * user is signed in.
     */
    public interface OnRetrieveMessageCompleteListener {
        void onComplete(Integer code, List<VDTMessage> messages, APTJsonVolleyError error);
    }
}
