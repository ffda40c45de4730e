package com.melvonix.aptlogincomponent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This class provides login functionalities and user interfaces for a customized backend service.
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
 * APT Login Fragment consists of the following view:
 * 1. Login Fragment: for inserting username/email and password for authentication. Provide navigations to other views from here.
 *
 * Navigation might occurs when there's a click event from a button such as Sign Up button (U).
 *
 * This module doesn't maintain login session and authentication over application backgrounding.
 * This will provide an authentication service as an entry point to your application. It's your responsibility to customize and
 * what actions to perform when it done authentication and processing or refreshing authentication session.
 */
@SuppressWarnings("unused")
public class APTLoginFragment extends Fragment {

    /**
     * Backend client used by login, Facebook login and reset password. It must be set through
     * setLoginController before any of those buttons is tapped, since each action dereferences it
     * without a null check.
     */
    private APTLoginController mLoginController;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private Button mResetPasswordButton;
    private Button mFacebookLoginButton;
    private Button mSignUpButton;

    /**
     * Optional callbacks. When null, the result of the request is dropped after the progress
     * dialog closes.
     */
    private APTLoginController.APTLoginControllerListener mLoginCompletionListener;
    private APTLoginController.APTLoginControllerListener mResetPasswordCompletionListener;
    /**
     * One progress dialog shared by every pending action. Each action dismisses any dialog still
     * held here before replacing it, so at most one is on screen, and each completion callback
     * dismisses it and sets it back to null.
     */
    private ProgressDialog mProgressDialog;

    public APTLoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned to the fragment manager, which attaches it, so no parent is passed
        // at inflation time.
        View view = inflater.inflate(getLayoutResourceId(), null);

        // Subclasses can swap the layout and the IDs, and any view not found stays null. Only the
        // reset password and Facebook buttons may be absent, because onViewCreated checks just
        // those two.
        mUsernameEditText = (EditText) view.findViewById(getUsernameEditTextId());
        mPasswordEditText = (EditText) view.findViewById(getPasswordEditTextId());
        mLoginButton = (Button) view.findViewById(getLoginButtonId());
        mResetPasswordButton = (Button) view.findViewById(getResetPasswordButtonId());
        mFacebookLoginButton = (Button) view.findViewById(getFacebookLoginButtonId());
        mSignUpButton = (Button) view.findViewById(getSignUpButtonId());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are registered here, once the view hierarchy exists. The login and sign up
        // buttons are used without a null check, so every layout must contain them.
        super.onViewCreated(view, savedInstanceState);

        // Set click listener for standard login button.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APTLoginFragment.this.login();
            }
        });

        // Set click listener for sign up button.
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APTLoginFragment.this.signUp();
            }
        });

        // Set click listener for reset password button if it can be found.
        if (mResetPasswordButton != null) {
            mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APTLoginFragment.this.resetPassword();
                }
            });
        }

        // Set click listener for facebook login button if it can be found.
        if (mFacebookLoginButton != null) {
            mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APTLoginFragment.this.loginWithFacebook();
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
     * and views in the login view. It will return a R.layout.apt__fragment_login as a default.
     *
     * @return layout resource id.
     */
    protected int getLayoutResourceId() {
        return R.layout.apt__fragment_login;
    }

    /**
     * It returns an ID for username EditText UI element that will be inflated by this LoginFragment.
     * @return resource ID of username EditText
     */
    protected int getUsernameEditTextId() {
        return R.id.usernameEditText;
    }

    /**
     * It returns an ID for password EditText UI element that will be inflated by this LoginFragment.
     *
     * You may override this based on your layout specific.
     *
     * @return resource ID of password EditText
     */
    protected int getPasswordEditTextId() {
        return R.id.passwordEditText;
    }

    /**
     * It returns an ID for login button UI element that will be inflated by this LoginFragment.
     *
     * You may override this based on your layout specific.
     *
     * @return resource ID of login Button
     */
    protected int getLoginButtonId() {
        return R.id.loginButton;
    }

    /**
     * It returns an ID for Facebook Login button UI element that will be inflated by this LoginFragment.
     *
     * You may override this based on your layout specific.
     * @return resource ID of Facebook login Button
     */
    protected int getFacebookLoginButtonId() {
        return R.id.facebookLoginButton;
    }

    /**
     * It returns an ID for reset password button UI element that will be inflated by this LoginFragment.
     *
     * @return resource ID of reset password Button
     */
    protected int getResetPasswordButtonId() {
        return R.id.resetPasswordButton;
    }

    /**
     * It returns an ID for sign up button UI element that will be inflated by this LoginFragment.
     *
     * You may override this based on your layout specific.
     *
     * @return resource ID of sign up Button
     */
    protected int getSignUpButtonId() {
        return R.id.signUpButton;
    }

    //==============================================================================================
    //
    // Component Getting Callback
    //
    //==============================================================================================

    /**
     * This sets login controller into the login fragment. A login controller acts as a client
     * the backend system. You would need to pass in the controller when injecting this fragment
     * into its parents.
     *
     * @param controller an APTLoginController object that handle backend connection.
     */
    protected final void setLoginController(APTLoginController controller) {
        mLoginController = controller;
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
     * special task after the login has been authorized, you may want to catch up the result of
     * completion via this listener.
     *
     * @param loginCompletionListener completion listener.
     */
    protected final void setLoginCompletionListener(APTLoginController.APTLoginControllerListener loginCompletionListener) {
        mLoginCompletionListener = loginCompletionListener;
    }

    /**
     * It sets a listener for reset password task completion callback from login controller. When performing
     * special task after the reset password has been performed, you may want to catch up the result
     * of completion via this listener.
     *
     * @param resetPasswordCompletionListener reset password completion listener.
     */
    protected final void setResetPasswordCompletionListener(APTLoginController.APTLoginControllerListener resetPasswordCompletionListener) {
        mResetPasswordCompletionListener = resetPasswordCompletionListener;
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
     * It returns a login Button UI element inside a currently shown fragment.
     *
     * @return login Button
     */
    protected final Button getLoginButton() {
        return mLoginButton;
    }

    /**
     * It returns a Facebook login Button UI element inside a currently shown fragment.
     *
     * @return Facebook login Button
     */
    protected final Button getFacebookLoginButton() {
        return mFacebookLoginButton;
    }

    /**
     * It returns a reset password Button UI element inside a currently shown fragment.
     *
     * @return reset password Button
     */
    protected final Button getResetPasswordButton() {
        return mResetPasswordButton;
    }

    /**
     * It returns a sign up Button UI element inside a currently shown fragment.
     *
     * @return sign up Button
     */
    protected final Button getSignUpButton() {
        return mSignUpButton;
    }

    //==============================================================================================
    //
    // Child Fragment View Getting Callback
    //
    //==============================================================================================

    /**
     * It returns a string that used for displaying on a loading alert view while executing a
     * login call with the login controller.
     *
     * @return in a loading message string of the login.
     */
    protected String getLoginLoadingString() {
        // Calls getActivity(), so it only works while the fragment is attached. login calls it
        // just before the progress dialog is shown.
        return getActivity().getResources().getString(R.string.login_loading_message);
    }

    protected String getFacebookLoadingString() {
        return getActivity().getResources().getString(R.string.facebook_connect_loading_message);
    }

    /**
     * It returns a string that used for displaying error message when a username or a password has
     * not been provided.
     *
     * @return in a string used in error message when either username or password has not been provided.
     */
    protected String getRequiredInputNotSatisfiedString() {
        return getActivity().getResources().getString(R.string.login_required_input_validation_message);
    }

    protected String getResetPasswordTitleString() {
        // The fragment's own getResources() also requires the fragment to be attached.
        return getResources().getString(R.string.reset_password_title);
    }

    protected String getResetPasswordInputMessage() {
        return getResources().getString(R.string.reset_password_message);
    }

    protected String getResetPasswordLoadingString(){
        return getResources().getString(R.string.reset_password_loading_message);
    }

    //==============================================================================================
    //
    // Form information getter -- overridable method
    //
    //==============================================================================================

    /**
     * It returns the username from a username EditText UI element inside a currently shown fragment.
     *
     * @return the username after convert it from EditText to String object.
     */
    protected String getUsername() {
        // Overridable. The password has no such hook and is read straight from its field in login.
        return mUsernameEditText.getText().toString();
    }

    //==============================================================================================
    //
    // Controller functions -- overridable methods
    //
    //==============================================================================================
    /**
     * Subclass may override this method for specific form field validation. Like a username's
     * length or password's length. An error dialog is shown when a required field is empty.
     *
     * @param username an username inserted from EditText UI element.
     * @param password an password inserted from EditText UI element.
     * @return true if the input is valid.
     */
    protected boolean validateInput(String username, String password) {
        // Check if the username and password are provided
        boolean isValidated = false;
        // Null is checked because getUsername can be overridden. An empty username or password
        // shows one shared error dialog and returns false, so no request is made.
        if (username == null || username.length() == 0
                || password == null || password.length() == 0) {

            // Alert that both username and password are reqruied.
            showSimpleErrorDialog(getRequiredInputNotSatisfiedString());
        } else {
            // Reached only when both lengths are above zero, so this branch always sets the result
            // to true.
            if (username.length() > 0 && password.length() > 0) {
                isValidated = true;
            }
        }
        return isValidated;
    }

    /**
     * This method will be called when user click Login button. Subclass might override this for
     * managing required form validation and further concern. The input is checked with
     * validateInput before a loading dialog is shown and the login controller is called.
     */
    protected void login() {

        // Hide keyboard if there's an editing.
        hideKeyboard();

        // Check if the username and password are provided
        String username = getUsername();
        // Read directly from the field, so a getUsername override does not affect it.
        String password = mPasswordEditText.getText().toString();
        // validateInput shows its own error dialog on failure, so nothing more happens here when
        // it returns false.
        boolean isValidated = validateInput(username, password);
        if(isValidated) {
            // Clean up the progress dialog if exist.
            if (mProgressDialog != null) {
                // An earlier dialog is dismissed before the field is overwritten, so it cannot
                // stay on screen with no reference to close it.
                mProgressDialog.dismiss();
            }

            mProgressDialog = new ProgressDialog(APTLoginFragment.this.getActivity());
            // Not cancelable, so the user cannot close it while the request is pending. The
            // completion callback below is the only place that closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getLoginLoadingString());
            mProgressDialog.show();

            // The listener fires for both success and failure. No error dialog is shown here, so
            // handling a failed login is left to mLoginCompletionListener.
            mLoginController.login(username, password, new APTLoginController.APTLoginControllerListener() {
                @Override
                public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                    mProgressDialog.dismiss();
                    // Reset to null so the next action does not dismiss a dialog that is already
                    // gone.
                    mProgressDialog = null;
                    if(mLoginCompletionListener != null) {
                        mLoginCompletionListener.onComplete(responseObject, succeeded, exception);
                    }
                }
            });
        }
    }

    /**
     * Use for enter a login page from Facebook button on the Login page.
     */
    protected void loginWithFacebook() {
        // Hide keyboard if there's an editing.
        hideKeyboard();

        // Clean up the progress dialog if exist.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Same single-dialog handling as login. No input is validated before the Facebook flow
        // starts.
        mProgressDialog = new ProgressDialog(APTLoginFragment.this.getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getFacebookLoadingString());
        mProgressDialog.show();

        mLoginController.loginWithFacebook(getActivity(), new APTLoginController.APTLoginControllerListener() {
            @Override
            public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                // Every result that is not a success shows the dialog, because there is no
                // separate branch for cancellation.
                if (!succeeded) {
                    // If there's a failure, it will alert a dialog with a localized description of returned exception.
                    // We don't handle 'Cancel' option for you, please use the listener to catch it.
                    String errorMessage = "";
                    // With no exception, the dialog is shown with an empty message.
                    if (exception != null) {
                        errorMessage = exception.getLocalizedMessage();
                    }
                    showSimpleErrorDialog(errorMessage);
                }
                // Called after the error dialog is shown, for success and failure alike.
                if (mLoginCompletionListener != null) {
                    mLoginCompletionListener.onComplete(responseObject, succeeded, exception);
                }
            }
        });
    }

    /**
     * Use for enter a reset password page from Reset Password button on the Login page.
     */
    protected void resetPassword() {
        // Inflated without a parent because the dialog hosts the view through setView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.apt__view_resetpassword, null);

        TextView inputTextView = (TextView) contentView.findViewById(R.id.inputTextView);
        inputTextView.setText(getResetPasswordInputMessage());

        // The same title string is used both as the dialog title and as the positive button label.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResetPasswordTitleString())
                .setView(contentView)
                .setPositiveButton(getResetPasswordTitleString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The email is read when the positive button is tapped, not when
                                // the dialog is built. It is passed on exactly as typed, even when
                                // empty, with no validation.
                                EditText emailEditText = (EditText) contentView.findViewById(R.id.emailEditText);
                                String email = emailEditText.getText().toString();

                                if(mProgressDialog != null){
                                    mProgressDialog.dismiss();
                                }

                                mProgressDialog = new ProgressDialog(APTLoginFragment.this.getActivity());
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.setMessage(getResetPasswordLoadingString());
                                mProgressDialog.show();

                                // Only the reset password listener learns the outcome. No error
                                // dialog is shown on failure.
                                mLoginController.resetPassword(email, new APTLoginController.APTLoginControllerListener() {
                                    @Override
                                    public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                        if (mResetPasswordCompletionListener != null) {
                                            mResetPasswordCompletionListener.onComplete(responseObject, succeeded, exception);
                                        }
                                    }
                                });
                            }
                        }
                )
                .setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do, the dialog closes itself.
                    }
                })
                .create()
                .show();
    }

    /**
     * Use for enter a sign up page from Sign Up button on the Login page.
     */
    protected void signUp() {
        // The host activity must be an APTLoginActivity. The cast sits outside the try block, so
        // any other host throws ClassCastException on click.
        Class<APTSignUpFragment> signUpFragmentClass = ((APTLoginActivity) APTLoginFragment.this.getActivity()).getSignUpFragmentClass();

        try {
            // Created by reflection, so the configured class needs a public no-argument
            // constructor. A failure here is caught below.
            APTSignUpFragment signUpFragment = signUpFragmentClass.getConstructor().newInstance();
            // Replaces whatever is in R.id.contentView, which must exist in the host layout.
            // Adding to the back stack lets Back return to this login fragment, matching the arrow
            // from Sign Up View back to Login Fragment.
            APTLoginFragment.this.getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentView, signUpFragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        } catch (Exception exception) {
            // Reflection and transaction errors are only printed. The user stays on the login
            // screen and sees no message.
            exception.printStackTrace();
        }
    }

    /**
     * Needs an attached activity. The dialog offers a single dismiss button.
     */
    protected void showSimpleErrorDialog(String message) {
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

    /**
     * This method is for hiding keyboard because this component doesn't touch in its details.
     */
    protected void hideKeyboard() {

        // Hide keyboard from currently using EditText element.
        if (mUsernameEditText != null) {
            // Only one field loses focus: the username field if present, otherwise the password
            // field.
            mUsernameEditText.clearFocus();
        } else if (mPasswordEditText != null) {
            mPasswordEditText.clearFocus();
        }

        // Hide a soft-input keyboard from the EditText.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token identifies the whole window, so the username field's token hides the
        // keyboard whichever field had focus. This line requires the username field to exist.
        inputManager.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);
    }
}
