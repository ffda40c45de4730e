package com.melvonix.aptlogincomponent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Host of the login component: its fragments are shown in R.id.contentView, and the controller
 * set here reaches every APTLoginFragment and APTSignUpFragment as it is attached.
 */
public class APTLoginActivity extends AppCompatActivity {

    private APTLoginController mLoginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apt__activity_login);
    }

    /**
     * Set before the fragments are attached, that is before super.onCreate when restoring.
     */
    public void setLoginController(APTLoginController loginController) {
        mLoginController = loginController;
    }

    /**
     * The sign up fragment that APTLoginFragment opens; a subclass may return its own.
     */
    public Class<APTSignUpFragment> getSignUpFragmentClass() {
        return APTSignUpFragment.class;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof APTLoginFragment) {
            ((APTLoginFragment) fragment).setLoginController(mLoginController);
        } else if (fragment instanceof APTSignUpFragment) {
            ((APTSignUpFragment) fragment).setLoginController(mLoginController);
        }
    }
}
