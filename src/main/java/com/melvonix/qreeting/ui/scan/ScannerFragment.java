/*
 * Scans QR codes with the device camera, sends each decoded text to the REST API for validation,
 * and shows whether the item is genuine, offering rescan and, for a validated item, composing a
 * message to it. When created with a target item ID, it hides compose and, on a matching scan,
 * hands the result back to the hosting activity and finishes it. The scan state lives in
 * mScannedItem and the enabled state of the rescan button: onResume reads both to decide whether
 * to restart the camera. resetVariables returns both to idle. The camera is stopped on pause,
 * while a code is being validated, and when the fragment's menu is hidden.
 */
package com.melvonix.qreeting.ui.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTItem;
import com.melvonix.qreeting.ui.VDTBaseFragment;
import com.melvonix.util.location.APTLocationManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends VDTBaseFragment implements ZXingScannerView.ResultHandler {

    public static final String TAG = "ScannerFragment";
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String PARAM_TARGET_ITEM = "TARGET_ITEM_ID";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    private VDTScannerView mScannerView;
    /**
     * Camera ID passed to every startCamera call in this class; -1 unless a saved state holds
     * another value.
     */
    private int mCameraId = -1;
    private boolean mFlash;
    private boolean mAutoFocus;
    private MediaActionSound mMediaActionSound;

    private ImageButton mRescanImageButton;
    private ImageButton mComposeImageButton;

    private TextView mStatusTextView;
    private TextView mDescriptionTextView;

    /**
     * Non-null puts the fragment in target mode: compose is hidden, and a matching scan ends the
     * activity with a result.
     */
    private String mTargetItemID;
    /**
     * Last item the server validated; null while scanning and after resetVariables.
     */
    private VDTItem mScannedItem;

    /**
     * A null ID gives the normal scanning mode, because onCreate only copies a non-null argument.
     */
    public static ScannerFragment newInstance(String targetItemID){
        ScannerFragment fragment = new ScannerFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_TARGET_ITEM, targetItemID);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            String targetItemID = getArguments().getString(PARAM_TARGET_ITEM);
            if(targetItemID != null){
                mTargetItemID = targetItemID;
            }
        }

        // Created once per fragment instance and released in onDestroy.
        mMediaActionSound = new MediaActionSound();

    }

    @Override
    public void onDestroy() {
        mMediaActionSound.release();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scanner, container, false);

        //Create handler when scanned
        mScannerView = (VDTScannerView) view.findViewById(R.id.scanner_zxingview);
        mScannerView.setResultHandler(this);

        // Only QR codes are decoded, so handleResult never receives another barcode format.
        List<BarcodeFormat> supportedFormats = new ArrayList<>();
        supportedFormats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(supportedFormats);

        // Flash, autofocus and camera ID come from the saved state when there is one, with false,
        // true and -1 as defaults.
        setupCamera(savedInstanceState);

        //Initialize UI Views
        mStatusTextView = (TextView) view.findViewById(R.id.scanner_status);
        mDescriptionTextView = (TextView) view.findViewById(R.id.scanner_tv_description);
        mRescanImageButton = (ImageButton) view.findViewById(R.id.scanner_ib_rescan);
        mComposeImageButton = (ImageButton) view.findViewById(R.id.scanner_ib_compose);

        //Setup Button listeners
        mRescanImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartScan();
            }
        });

        //Hide ComposeButton when scanning for a target item
        if(mTargetItemID != null){
            mComposeImageButton.setVisibility(View.GONE);
        }

        // A logged-out user is sent to log in. Otherwise, an item whose attached-message flag is
        // non-zero asks before overwriting, and any other item goes straight to compose. The
        // button is only enabled once mScannedItem is set, so it is non-null here.
        mComposeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(VDTRestAPI.getInstance(getActivity()).getCurrentUser() == null){
                    startLoginActivity();
                }else {
                    Log.d("Attached message",String.valueOf(mScannedItem.getIsMsgAttached()));
                    if(mScannedItem.getIsMsgAttached() != 0) {
                        showOverwriteDialog();
                    }else{
                        Log.d("Result","Scan results :" + mScannedItem.getQRCodeID());
                        composeMessage(mScannedItem.getQRCodeID());
                    }
                }
            }
        });


        //Disable buttons
        mRescanImageButton.setEnabled(false);
        mComposeImageButton.setEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera starts with no pending retry and the fragment shown to the user, and again
        // with a held item, as on a return to this tab. After an error or an empty reply, rescan
        // is enabled and the camera stays off until the user taps it.
        if(mScannedItem == null && !mRescanImageButton.isEnabled() && getUserVisibleHint()) {
            mScannerView.startCamera(mCameraId);
            Log.d(TAG,"On Resume : Start camera");
            Log.d(TAG,"(Camera)This fragment is visible "+isVisible());
            Log.d(TAG,"(Camera)This fragment is getUserHint "+getUserVisibleHint());
        }else if(mScannedItem != null && getUserVisibleHint()){
            mScannerView.startCamera(mCameraId);
        }
    }

    @Override
    public void onPause() {
            // The camera is stopped on every pause, whatever the scan state, and onResume decides
            // whether to start it again.
            mScannerView.stopCamera();
        super.onPause();
        Log.d(TAG,"On Pause: Stop camera");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // This can be called before onCreateView has created the scanner view, hence the null
        // check. Unlike onResume, a visible menu starts the camera regardless of mScannedItem or
        // the buttons.
        if(mScannerView != null) {
            if (menuVisible) {
                    mScannerView.startCamera(mCameraId);
                    Log.d(TAG,"Set Menu visibility : Start camera");
            } else {
                mScannerView.stopCamera();
                Log.d(TAG,"Set Menu visibility: Stop camera");

            }
        }
    }


    private void setupCamera(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mCameraId = -1;
        }
    }

    /**
     * The scanner view calls this with a decoded QR code. Validation runs first, so the camera is
     * already stopped when the shutter sound plays.
     */
    @Override
    public void handleResult(Result result) {

        validateScannedCode(result.getText());
        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        Log.d(TAG,result.getText());
        Log.d(TAG,result.getBarcodeFormat().toString());
    }


    /**
     * The camera stays off until the user taps rescan or the fragment resumes or becomes visible
     * again. The location and Play Services checks only show dialogs; the validation request is
     * sent either way.
     */
    public void validateScannedCode(String qrCode){

        //Disable scanner while it is checking
        mScannerView.stopCamera();
        Log.d(TAG,"Validate scan: Stop Camera");

        mStatusTextView.setText(getResources().getString(R.string.scan_checking_item));

        boolean enabled = APTLocationManager.isLocationEnabled(getActivity());

        if (!enabled) {
            popUpDialogMessage(getString(R.string.location_services_disabled_title),getString(R.string.location_services_disabled_message));
        }

        int googlePlayServicesErrorCode = APTLocationManager.isGooglePlayServicesAvailable(getActivity());
        // Any code other than SUCCESS is treated as Play Services being unavailable.
        if (googlePlayServicesErrorCode != ConnectionResult.SUCCESS) {
            popUpDialogMessage(getString(R.string.error_dialog_message_title),"Error on the PlayServices");
        }


        // The callback takes one of three paths. With an error, it shows a message and enables
        // rescan. With an item, it accepts the item. With neither, it shows the server's message
        // and enables rescan.
        VDTRestAPI.getInstance(getActivity()).consumerQRScanValidation(qrCode, new VDTRestAPI.OnConsumerQRScanValidationCompleteListener() {
            @Override
            public void onComplete(VDTItem item, String message, APTJsonVolleyError error) {
                Log.d(TAG,"Scan returned: " + item + ", message: " + message);
                // The user left the screen while the request was pending: nothing to show it on.
                if(!isAdded()){
                    return;
                }
                if(error != null){
                    if(error.getMessage() != null) {
                        // For example, an error message beginning "Procedure or function" shows
                        // the location-not-found text instead of the raw message.
                        if(error.getMessage().startsWith("Procedure or function")){
                            mDescriptionTextView.setText(R.string.location_not_found_error);
                        }else if(error.getMessage().contains("ProviderNotAvailable")){
                            mDescriptionTextView.setText("Please check your location settings of your device");
                        }else {
                            mDescriptionTextView.setText(error.getMessage());
                        }
                    }else{
                        mDescriptionTextView.setText(R.string.scan_qr_network_failure);
                    }
                    mRescanImageButton.setImageResource(R.drawable.ic_retry);
                    mRescanImageButton.setEnabled(true);
                }else{
                    if(item != null){
                        mStatusTextView.setText(getResources().getString(R.string.scan_product_genuine));
                        mScannedItem = item;
                        //If a target item is expected, pass the result back to activity
                        if(mTargetItemID != null){
                            // A target of the literal "ANNOUNCEMENT" accepts any validated item;
                            // otherwise the item's QR code ID must equal the target. The result
                            // carries both the raw scanned text and the server's ID.
                            if(mTargetItemID.equals(mScannedItem.getQRCodeID()) || mTargetItemID.equals("ANNOUNCEMENT")){
                                //Pass result intent and finish activity
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("qrCode",qrCode);
                                resultIntent.putExtra("itemID",mScannedItem.getQRCodeID());
                                getActivity().setResult(Activity.RESULT_OK,resultIntent);
                                getActivity().finish();
                                return;
                            }else{
                                // On a mismatch, the item is still kept and the buttons below are
                                // enabled, so the user can rescan.
                                mDescriptionTextView.setText(R.string.scan_qr_code_not_match_message);
                            }
                        }else {
                            mDescriptionTextView.setText(item.getFlavourTypeName());
                        }
                        mRescanImageButton.setImageResource(R.drawable.ic_retry);
                        mComposeImageButton.setImageResource(R.drawable.button_message);
                        mRescanImageButton.setEnabled(true);
                        mComposeImageButton.setEnabled(true);
                    }else{
                        // No item and no error: mScannedItem is not set, and only rescan is
                        // enabled.
                        mStatusTextView.setText(message);
                        mDescriptionTextView.setText(getString(R.string.scan_qr_message));
                        mRescanImageButton.setImageResource(R.drawable.ic_retry);
                        mRescanImageButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * After the camera starts, resetVariables clears the item and disables rescan. This is the
     * idle state onResume looks for.
     */
    public void restartScan(){
        mScannerView.startCamera(mCameraId);
        Log.d(TAG," restart Scan : Start Camera");
        resetVariables();
    }

    /**
     * Returns the labels, button icons and enabled states to their initial scanning state.
     */
    private void resetVariables(){
        mScannedItem = null;
        mStatusTextView.setText(getResources().getString(R.string.scan_qr_title));
        mDescriptionTextView.setText(getResources().getString(R.string.scan_qr_message));
        mRescanImageButton.setImageResource(R.drawable.button_retry_grey);
        mComposeImageButton.setImageResource(R.drawable.button_message_grey);
        mRescanImageButton.setEnabled(false);
        mComposeImageButton.setEnabled(false);
    }


    /**
     * Resetting after starting ComposeActivity means that, on return, onResume finds no item and a
     * disabled rescan button, and restarts the camera if the fragment is visible.
     */
    public void composeMessage(String decryptedQRCodeID){

        Intent composeActivity = new Intent(getActivity(),ComposeActivity.class);
        composeActivity.putExtra(ComposeActivity.EXTRA_QRCODE_ID,decryptedQRCodeID);
        startActivity(composeActivity);

        resetVariables();
    }

    /**
     * Yes composes for the current item, overwriting its attached message. No only closes the
     * dialog, leaving the result and buttons as they were.
     */
    private void showOverwriteDialog(){
        AlertDialog.Builder overwriteDialog = new AlertDialog.Builder(getActivity());
        overwriteDialog.setTitle(getResources().getString(R.string.app_name))
                .setMessage(getString(R.string.compose_overwrite_msg))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        composeMessage(mScannedItem.getQRCodeID());
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
