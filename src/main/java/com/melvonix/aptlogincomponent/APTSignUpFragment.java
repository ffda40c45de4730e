package com.melvonix.aptlogincomponent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

/**
 *  This class provides login functionalities and user interfaces for a customized backend service.
 *
 * The APT Login Component consists of 2 inclusive fragments: APTLoginFragment and APTSignUpFragment.
 * They are designed to work hand in hand in order to provide a standard login workflow. The graph
 * below explain it's fragment navigation behavior.
 *
 * +-----------------+         +-----------------+        +-----------------+
 * |                 |         |                 |        |                 |
 * |                 |         |                 |        |                 |
 * | Login Fragment  |--S-U--->|  Sign Up View   |--S--->| (Root Activity) |
 * |                 |         |                 |        |                 |
 * |                 |         |                 |        |                 |
 * +-----------------+         +-----------------+        +-----------------+
 *          ^                           |
 *          |                           |
 *          +---------------------------+
 *
 * APT Sign Up Fragment consists of the following view:
 * 1. Sign Up Fragment: for user registration via filling all required fields setup in the view.
 *
 * Navigation might occurs when there's a click event from a button such as Sign Up button (U).
 *
 * This module doesn't maintain login session and authentication over application backgrounding.
 * This will provide an authentication service as an entry point to your application. It's your responsibility to customize and
 * what actions to perform when it done authentication and processing or refreshing authentication session.
 */
@SuppressWarnings("unused")
public class APTSignUpFragment extends Fragment{

    /**
     * Backend client for sign up and Facebook sign up. It must be set with setLoginController
     * before either button is tapped, as both actions dereference it.
     */
    private APTLoginController mLoginController;
    /**
     * One progress dialog shared by both actions. Each action dismisses an existing dialog before
     * replacing it, and each completion callback dismisses it and sets it to null.
     */
    private ProgressDialog mProgressDialog;

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mRepeatPasswordEditText;
    private Button mFacebookLoginButton;
    private Button mSignUpButton;

    /**
     * Optional. When null, sign up results are dropped after the progress dialog closes. It is
     * never called for Facebook sign up.
     */
    private APTLoginController.APTLoginControllerListener mSignUpCompletionListener;

    public APTSignUpFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the view is returned to the fragment manager to
        // attach.
        View view = inflater.inflate(getLayoutResourceId(), null);

        // Fields missing from a custom layout stay null. onViewCreated allows only the Facebook
        // button to be absent.
        mNameEditText = (EditText) view.findViewById(getNameEditTextId());
        mEmailEditText = (EditText) view.findViewById(getEmailEditTextId());
        mUsernameEditText = (EditText) view.findViewById(getUsernameEditTextId());
        mPasswordEditText = (EditText) view.findViewById(getPasswordEditTextId());
        mRepeatPasswordEditText = (EditText) view.findViewById(getRepeatPasswordEditTextId());
        mSignUpButton = (Button) view.findViewById(getSignUpButtonId());
        mFacebookLoginButton = (Button) view.findViewById(getFacebookLoginButtonId());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are set once the view exists. The sign up button is used without a null check,
        // so every layout must contain it.
        super.onViewCreated(view, savedInstanceState);

        // Set click listener for sign up button.
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        // Set click listener for facebook login button if it can be found.
        if (mFacebookLoginButton != null) {
            mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithFacebook();
                }
            });
        }
    }

    //==============================================================================================
    //
    // Layout and View Getting Callback
    //
    //==============================================================================================

    /**
     * May be overridden by a subclass in order to inflate another layout. This will be
     * called when the subclass fragment does need to provide other usage of inflated views and
     * layout. Otherwise, simply calling super will work enough for default parameters of all UIs
     * and views in the sign up view. It will return a R.layout.apt__fragment_signup as a default.
     *
     * @return layout resource id.
     */
    protected int getLayoutResourceId() {
        return R.layout.apt__fragment_signup;
    }

    /**
     * It returns an ID for name EditText UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of name EditText
     */
    protected int getNameEditTextId() {
        return R.id.nameEditText;
    }

    /**
     * It returns an ID for email EditText UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of email EditText
     */
    protected int getEmailEditTextId() {
        return R.id.emailEditText;
    }

    /**
     * It returns an ID for username EditText UI element that will be inflated by this SignUpFragment.
     * @return resource ID of username EditText
     */
    protected int getUsernameEditTextId() {
        return R.id.usernameEditText;
    }

    /**
     * It returns an ID for password EditText UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of password EditText
     */
    protected int getPasswordEditTextId() {
        return R.id.passwordEditText;
    }

    /**
     * It returns an ID for repeat password EditText UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of repeat password EditText
     */
    protected int getRepeatPasswordEditTextId() {
        return R.id.repeatPasswordEditText;
    }

    /**
     * It returns an ID for sign up button UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of sign up Button
     */
    protected int getSignUpButtonId() {
        return R.id.signUpButton;
    }

    /**
     * It returns an ID for login with Facebook button UI element that will be inflated by this SignUpFragment.
     *
     * @return resource ID of login with Facebook Button
     */
    protected int getFacebookLoginButtonId() {
        return R.id.facebookLoginButton;
    }

    //==============================================================================================
    //
    // Component Getting Callback
    //
    //==============================================================================================

    /**
     * This sets login controller into the SignUpFragment. A login controller acts as a client
     * the backend system. You would need to pass in the controller when injecting this fragment
     * into its parents.
     *
     * @param loginController an APTLoginController object that handle backend connection.
     */
    protected final void setLoginController(APTLoginController loginController) {
        mLoginController = loginController;
    }

    /**
     * It returns a login controller for setting up your own APIs.
     *
     * @return a login controller object.
     */
    protected APTLoginController getLoginController() {
        return mLoginController;
    }

    /**
     * It sets a listener for waiting a completion callback from login controller. When performing
     * special task after the sign up has been authorized, you may want to catch up the result of
     * completion via this listener.
     *
     * @param listener completion listener.
     */
    protected final void setSignUpCompletionListener(APTLoginController.APTLoginControllerListener listener) {
        mSignUpCompletionListener = listener;
    }

    /**
     * It returns a name EditText UI element inside a currently shown fragment.
     *
     * @return name EditText
     */
    protected final EditText getNameEditText() {
        return mNameEditText;
    }

    /**
     * It returns an email EditText UI element inside a currently shown fragment.
     *
     * @return email EditText
     */
    protected final EditText getEmailEditText() {
        return mEmailEditText;
    }

    /**
     * It returns a username EditText UI element inside a currently shown fragment.
     *
     * @return username EditText
     */
    protected final EditText getUsernameEditText() {
        return mUsernameEditText;
    }

    /**
     * It returns a password EditText UI element inside a currently shown fragment.
     *
     * @return password EditText
     */
    protected final EditText getPasswordEditText() {
        return mPasswordEditText;
    }

    /**
     * It returns a repeat password EditText UI element inside a currently shown fragment.
     *
     * @return repeat password EditText
     */
    protected final EditText getRepeatPasswordEditText() {
        return mRepeatPasswordEditText;
    }

    //==============================================================================================
    //
    // Child Fragment View Getting Callback
    //
    //==============================================================================================
    /**
     * It returns a string that used for displaying on a loading alert view while executing a
     * sign up call with the login controller.
     *
     * @return in a loading message string of the sign up.
     */
    public String getSignUpLoadingString() {
        // These string getters call getActivity(), so they only work while the fragment is
        // attached.
        return getActivity().getResources().getString(R.string.signup_loading_message);
    }

    /**
     * It returns a string that used for displaying on a loading alert view while executing a
     * connection call with the Facebook controller.
     *
     * @return in a loading message string of the Facebook connection.
     */
    public String getFacebookLoadingString() {
        return getActivity().getResources().getString(R.string.facebook_connect_loading_message);
    }

    /**
     * It returns a string that used for displaying error message when password pairs is not match.
     *
     * @return in a string used in error message when password pairs is not match.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public String getPasswordPairsNotMatchString() {
        return getActivity().getResources().getString(R.string.signup_password_match_validation_message);
    }

    /**
     * It returns a string that used for displaying error message when the username, the password
     * or the repeated password has not been provided.
     * @return in a string used in error message when a required field has not been provided.
     */
    public String getRequiredInputNotSatisfiedString() {
        return getActivity().getResources().getString(R.string.signup_required_input_validation_message);
    }

    //==============================================================================================
    //
    // Form information getter -- overridable methods
    //
    //==============================================================================================
    /**
     * It may genderate a HashMap object that ready to pass into the sign up function in login controller.
     * It depends on the requirement from the backend of your manipulator. It may be a some attributes
     * like name or age, or it can be just an username and password. HashMap object is used for
     * encapsulating key and value pair without any fixed data type.
     *
     * @return HashMap object to be used in the sign up process. return a null as a default.
     */
    protected HashMap<String, Object> getAttributes() {
        // The default null is handed to the controller unchanged. Subclasses override this to send
        // extra fields beyond username and password.
        return null;
    }

    /**
     * It returns the username from a username EditText UI element inside a currently shown fragment.
     *
     * @return the username after convert it from EditText to String object.
     */
    protected String getUsername() {
        // validateInput and signUp both read the username through this method, so an override
        // affects both.
        return mUsernameEditText.getText().toString();
    }

    //==============================================================================================
    //
    // Controller functions -- overridable methods
    //
    //==============================================================================================
    /**
     * It contains a set of validation. Override this for re-construct the validation form.
     *
     * @return boolean - true if it is validated.
     */
    protected boolean validateInput(){
        // Each failure shows exactly one error dialog and returns false.
        boolean isValidated = false;

        // Values are read through the getters so subclass overrides are honoured. The password
        // fields must exist, since their getters are dereferenced directly.
        String username = getUsername();

        String password = getPasswordEditText().getText().toString();
        String repeatPassword = getRepeatPasswordEditText().getText().toString();

        // The required-field check runs first, so the mismatch message only appears once all three
        // fields are filled in. Null is checked because getUsername can be overridden. The
        // passwords are then compared with equals, which is exact and case-sensitive, with no
        // trimming.
        if (username == null || username.length() == 0
                || password == null || password.length() == 0
                || repeatPassword == null || repeatPassword.length() == 0) {

            // Alert that username, password and repeated password are required.
            showSimpleErrorDialog(getRequiredInputNotSatisfiedString());

        } else if (!password.equals(repeatPassword)) {

            // Checking password pairs.
            showSimpleErrorDialog(getPasswordPairsNotMatchString());

        } else {
            isValidated = true;

        }

        return isValidated;
    }

    /**
     * It will be called when the sign up button is clicked.
     */
    protected void signUp() {
        // Hide keyboard if there's an editing.
        hideKeyboard();

        String username = getUsername();
        String password = null;
        if (getPasswordEditText() != null) {
            password = getPasswordEditText().getText().toString();
        }
        // Read before validation, so getAttributes runs even when validation fails and no request
        // is sent.
        HashMap<String, Object> attributes = getAttributes();

        // validateInput shows its own error dialog, so nothing more is shown when it returns
        // false.
        boolean isValid = validateInput();
        if (isValid) {
            // Clean up the progress dialog if exist.
            if (mProgressDialog != null) {
                // An earlier dialog is dismissed before the field is overwritten, so it cannot
                // stay on screen unreferenced.
                mProgressDialog.dismiss();
            }

            mProgressDialog = new ProgressDialog(getActivity());
            // Not cancelable, so only the completion callback closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getSignUpLoadingString());
            mProgressDialog.show();

            // The listener fires for success and failure alike. No error dialog is shown here, so
            // failures reach the user only through mSignUpCompletionListener.
            mLoginController.signUp(username, password, attributes, new APTLoginController.APTLoginControllerListener() {
                @Override
                public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    if (mSignUpCompletionListener != null) {
                        mSignUpCompletionListener.onComplete(responseObject, succeeded, exception);
                    }
                }
            });
        }
    }

    /**
     * Use for signing up with Facebook from the Facebook button on the Sign Up page.
     */
    protected void loginWithFacebook() {
        // Hide keyboard if there's an editing.
        hideKeyboard();

        // Clean up the progress dialog if exist.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getFacebookLoadingString());
        mProgressDialog.show();

        // Calls signUpWithFacebook, not loginWithFacebook, even though this method shares its name
        // with the login fragment's.
        mLoginController.signUpWithFacebook(getActivity(), new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                // Only a failure produces feedback here, as an error dialog.
                // mSignUpCompletionListener is never called on this path, so a success is not
                // reported from this fragment.
                if (!succeeded) {
                    // If there's a failure, it will alert a dialog with a localized description of returned exception.
                    String errorMessage = "";
                    // Without an exception, the dialog shows an empty message.
                    if (exception != null) {
                        errorMessage = exception.getLocalizedMessage();
                    }
                    showSimpleErrorDialog(errorMessage);
                }
            }
        });
    }

    /**
     * This method is for hiding keyboard because this component doesn't touch in its details.
     */
    protected void hideKeyboard() {

        // Hide keyboard from currently using EditText element.
        if (mNameEditText != null) {
            // Every field that is present loses focus, since any of the five may be the one being
            // edited.
            mNameEditText.clearFocus();
        }
        if (mEmailEditText != null) {
            mEmailEditText.clearFocus();
        }
        if (mUsernameEditText != null) {
            mUsernameEditText.clearFocus();
        }
        if (mPasswordEditText != null) {
            mPasswordEditText.clearFocus();
        }
        if (mRepeatPasswordEditText != null) {
            mRepeatPasswordEditText.clearFocus();
        }

        // Hide a soft-input keyboard from the EditText.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // All views in the window share one window token, so the username field's token works
        // whichever field had focus. The username field must exist for this line to run.
        inputManager.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
    }

    /**
     * Handler error messages to end-user.
     *
     * @param message description messages.
     */
    protected void showSimpleErrorDialog(String message) {
        // Needs an attached activity. The dialog offers a single dismiss button.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_dialog_message_title)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
