/*
 * Runs a two-step sign-up and login. Step one collects a full name and mobile number and asks the
 * login controller for a verification code. Step two asks the user to type that code and then logs
 * in. Text watchers copy each field into a String member on every edit and recheck whether Proceed
 * or Activate is enabled. Proceed cleans and checks the number, and signUp returns the server's
 * code, which is kept while step two's layout is shown. Activate compares the typed code with the
 * kept one locally before calling login, whose JSON response becomes the current user in
 * VDTRestAPI and ends the host activity.
 */
package com.melvonix.qreeting.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTLoginController;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.qreeting.ui.VDTBaseFragment;

import org.json.JSONObject;

/**
 * for login module. consisting of 2 steps activation for full name and mobile number
 */
public class LoginFragment extends VDTBaseFragment {

    private EditText mNameEditText;
    private EditText mMobileEditText;
    private Button mProceedButton;

    /**
     * Step-two inputs; the confirmation field is a read-only echo of the number the code was
     * requested for.
     */
    private EditText mMobileConfirmationEditText;
    private EditText mCodeEditText;
    private Button mActivateButton;

    private ViewGroup mLayoutStep1;
    private ViewGroup mLayoutStep2;

    /**
     * Created in onCreate with the host activity; signUp, setVerificationCode and login all go
     * through this one instance.
     */
    private VDTLoginController mLoginController;

    /**
     * Copies of the typed text kept current by the text watchers; mMobileNo is later rewritten to
     * digits only when Proceed is pressed.
     */
    private String mFullName;
    private String mMobileNo;
    private String mActivationCode;
    /**
     * Code returned by a successful signUp; activateUser compares against it, so Activate is only
     * reachable once step two is shown.
     */
    private String mServerVerificationCode;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // do nothing
        }

        mLoginController = new VDTLoginController(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mLayoutStep1 = (ViewGroup) view.findViewById(R.id.login_layout_step1);
        mLayoutStep2 = (ViewGroup) view.findViewById(R.id.login_layout_step2);

        mNameEditText = (EditText) view.findViewById(R.id.login_tv_name);
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged copy the text and recheck the button, so
                // the member holds the latest text after every edit.
                mFullName = s.toString();
                enableProceedButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFullName = s.toString();
                enableProceedButton();
            }
        });

        mMobileEditText = (EditText) view.findViewById(R.id.login_tv_mobile);
        mMobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mMobileNo = s.toString();
                enableProceedButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mMobileNo = s.toString();
                enableProceedButton();
            }
        });
        mProceedButton = (Button) view.findViewById(R.id.login_btn_proceed);


        mMobileConfirmationEditText = (EditText) view.findViewById(R.id.login_tv_mobile_confirmation);
        // The confirmation field only displays the number set in showActivationStep; disabling it
        // stops the user changing it.
        mMobileConfirmationEditText.setEnabled(false);

        mCodeEditText = (EditText) view.findViewById(R.id.login_tv_code);
        mCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mActivationCode = s.toString();
                enableActivateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mActivationCode = s.toString();
                enableActivateButton();
            }
        });
        mActivateButton = (Button) view.findViewById(R.id.login_btn_activate);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(view);

                // Strips every non-digit before checking. For example, "+60 12-345 6789" becomes
                // "60123456789", which has 11 digits and starts with 6, so a code is requested.
                // "6012345678" has only 10 digits and shows the error dialog.
                mMobileNo = mMobileNo.replaceAll("\\D", "");
                mMobileNo = mMobileNo.trim();
                if (!mMobileNo.startsWith("6") || mMobileNo.length() <= 10) {
                    popUpDialogMessage(getString(R.string.error_dialog_message_title), getString(R.string.login_mobile_number_error));
                } else {
                    getActivationCode();
                }
            }
        });

        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(view);
                activateUser();
            }
        });
    }

    /**
     * Enables Proceed only when the name has over 2 characters and the raw mobile text has over
     * 10; e.g. "Ann" with "60123456789" enables it, "Al" does not. Spaces or dashes count here, so
     * Proceed can still reject the number after stripping.
     */
    public void enableProceedButton() {
        boolean enabled = false;

        if (null != mFullName && mFullName.length() > 2 && null != mMobileNo && mMobileNo.length() > 10) {
            enabled = true;
        }

        if (enabled) {
            mProceedButton.setEnabled(true);
        } else {
            mProceedButton.setEnabled(false);
        }
    }

    public void enableActivateButton() {
        boolean enabled = false;
        // Enables Activate when the mobile number has over 10 characters and the typed code at
        // least 6; by now mMobileNo is the digits-only form set by Proceed.
        if (null != mMobileNo && mMobileNo.length() > 10 && null != mActivationCode && mActivationCode.length() > 5) {
            enabled = true;
        }

        if (enabled) {
            mActivateButton.setEnabled(true);
        } else {
            mActivateButton.setEnabled(false);
        }
    }

    public void getActivationCode() {

        mLoginController.signUp(mFullName, mMobileNo, null, new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object verificationCode, boolean success, Exception e) {
                // The reply can arrive after the fragment was detached; returning early avoids
                // touching dialogs, strings or the activity without a host.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    // On success the callback's object is cast to String and kept as the code the
                    // user must enter.
                    mServerVerificationCode = (String) verificationCode;
                    showActivationStep();
                } else {
                    popUpDialogMessage("Error", e.getMessage());
                }
            }
        });
    }

    /**
     * Swaps the visible step layouts, retitles the activity and fills the read-only field with the
     * cleaned number.
     */
    public void showActivationStep() {
        getActivity().setTitle("User Activation");
        mLayoutStep1.setVisibility(View.GONE);
        mLayoutStep2.setVisibility(View.VISIBLE);

        mMobileConfirmationEditText.setText(mMobileNo);
    }

    public void activateUser() {
        // The check is local and ignores case, e.g. a server code "a1b2c3" accepts "A1B2C3"; on a
        // mismatch no login request is sent.
        if (!mServerVerificationCode.equalsIgnoreCase(mActivationCode)) {
            popUpDialogMessage(R.string.generic_error_title, R.string.login_verification_mismatch);
            return;
        }

        // The typed code is handed to the controller before login so that request can carry it.
        mLoginController.setVerificationCode(mActivationCode);
        mLoginController.login(mFullName, mMobileNo, new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object o, boolean success, Exception e) {
                if (!isAdded()) {
                    return;
                }
                if (success) {

                    // A successful login result is read as the user JSON. Setting it as the
                    // current user is what ProfileFragment later reads, and finishing the activity
                    // returns to the screen that opened login.
                    JSONObject response = (JSONObject) o;
                    VDTUser loggedInUser = new VDTUser(response);
                    VDTRestAPI.getInstance(getActivity()).setCurrentUser(loggedInUser);
                    getActivity().finish();
                } else {
                    popUpDialogMessage("Error", e.getMessage());
                }
            }
        });
    }
}
