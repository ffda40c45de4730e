/*
 * Places LoginFragment into the window's content view when the activity is first created.
 */
package com.melvonix.qreeting.ui.profile;

import android.os.Bundle;

import com.melvonix.qreeting.BaseActivity;

/**
 * Hosts LoginFragment, which finishes this activity once the user is activated.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that already exists, so adding
        // it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance())
                    .commit();
        }
    }
}
