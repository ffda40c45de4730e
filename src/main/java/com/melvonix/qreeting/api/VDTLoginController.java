package com.melvonix.qreeting.api;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.network.volley.APTVolleyHttpClient;
import com.melvonix.qreeting.model.VDTAcknowledgement;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles authentication such as user sign up and login
 * inherits from APTLoginController class
 * 1. signUp - request verification code
 * 2. login - register consumer with the verification code
 */

public class VDTLoginController extends APTLoginController {

    public static final String TAG = "VDTLoginController";
    private Context mContext;
    private String mVerificationCode;

    public VDTLoginController(Context context){
        this.mContext = context;
    }

    /**
     * The code that the user typed; login sends it for the server to check against the one it sent.
     */
    public void setVerificationCode(String verificationCode) {
        this.mVerificationCode = verificationCode;
    }

    @Override
    public void signUp(String name, String phone, HashMap<String,Object> attributes, final APTLoginControllerListener listener) {
        HashMap<String,Object> getVerifyCode = new HashMap<>();
        getVerifyCode.put("MobileNo", phone);
        Log.d("VDTLoginController", "Mobile number" + phone);

        VDTRestAPI.getInstance(mContext).POST("GetVerificationCode", getVerifyCode, new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                Log.d(TAG, "Verification result: " + o);
                JSONObject jsonObject = (JSONObject) o;
                VDTAcknowledgement aknw = new VDTAcknowledgement(jsonObject.optJSONObject("Acknowledgement"));
                if (Integer.valueOf(1001).equals(aknw.getCode())) {
                    //sign up flow success - get Verification Code
                    String verifyCode = jsonObject.optString("Code");
                    if (verifyCode != null && verifyCode.length() > 0) {
                        listener.onComplete(verifyCode, true, null);
                    } else {
                        //sign up fail - verification code cannot be read in the json response
                        APTJsonVolleyError error = new APTJsonVolleyError("Cannot read validation code from response");
                        listener.onComplete(null, false, error);
                    }
                } else {
                    //sign up fail - err message
                    listener.onComplete(o, false, new Exception(aknw.getMessage()));
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                //sign up fail - err
                Log.e(TAG, "Verification error: " + e);
                listener.onComplete(null, false, e);
            }
        });
    }

    @Override
    public void signUpWithFacebook(Activity activity, APTLoginControllerListener listener) {
        // Override this to perform Sign-up with Facebook
    }

    @Override
    public void login(String name, String phone, final APTLoginControllerListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("MobileNo", phone);
        parameters.put("DeviceID", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        parameters.put("FullName", name);
        parameters.put("DOB", "1900-01-01");
        parameters.put("Distance", "100");
        parameters.put("Gender", "");
        parameters.put("Latitude", "");
        parameters.put("Longitude", "");
        parameters.put("Password", "");
        parameters.put("State", "");
        parameters.put("Code", mVerificationCode);

        VDTRestAPI.getInstance(mContext).POST("ConsumerSignUp", parameters, new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                Log.d(TAG, "Activation result: " + o);
                JSONObject jsonObject = (JSONObject) o;
                VDTAcknowledgement aknw = new VDTAcknowledgement(jsonObject.optJSONObject("Acknowledgement"));
                if (Integer.valueOf(1001).equals(aknw.getCode())) {
                    //sign up flow success
                    listener.onComplete(o, true, null);
                } else {
                    //sign up fail - err message
                    listener.onComplete(o, false, new Exception(aknw.getMessage()));
                }
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                //sign up fail - err
                Log.e(TAG, "Activation error: " + e);
                listener.onComplete(null, false, e);
            }
        });
    }

    @Override
    public void loginWithFacebook(Activity activity, APTLoginControllerListener listener) {
        // Override this to perform Login with Facebook
    }

    @Override
    public void resetPassword(String mobileNo, APTLoginControllerListener listener) {
        //nothing
    }
}
