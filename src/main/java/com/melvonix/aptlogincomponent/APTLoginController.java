package com.melvonix.aptlogincomponent;

import android.app.Activity;

import java.util.HashMap;

/**
 * The backend client of the login component. The caller extends it and hands it to
 * APTLoginActivity, which passes it to the login and sign up fragments.
 */
public abstract class APTLoginController {

    public abstract void signUp(String username, String password, HashMap<String, Object> attributes, APTLoginControllerListener listener);

    public abstract void signUpWithFacebook(Activity activity, APTLoginControllerListener listener);

    public abstract void login(String username, String password, APTLoginControllerListener listener);

    public abstract void loginWithFacebook(Activity activity, APTLoginControllerListener listener);

    public abstract void resetPassword(String email, APTLoginControllerListener listener);

    public interface APTLoginControllerListener {
        void onComplete(Object responseObject, boolean succeeded, Exception exception);
    }
}
