/*
 * Gives subclasses shared helpers: hiding the soft keyboard for a view, showing a one-button alert
 * whose title and message are given as strings or as resources, and starting LoginActivity.
 */
package com.melvonix.qreeting.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvonix.qreeting.R;
import com.melvonix.qreeting.ui.profile.LoginActivity;

/**
 * Base of the app's fragments: keyboard, message dialogs and the login screen.
 */
public class VDTBaseFragment extends Fragment {

    public void hideKeyboard(View view) {
        // A null view does nothing. The fragment must be attached, because the input service is
        // taken from its activity.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void popUpDialogMessage(int titleRes, int messageRes) {
        popUpDialogMessage(getString(titleRes), getString(messageRes));
    }

    public void popUpDialogMessage(String title, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button_title, null)
                .show();
    }

    public void startLoginActivity() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
