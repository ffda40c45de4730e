package com.melvonix.aptlogincomponent.example;

import android.os.Bundle;
import android.widget.Toast;

import com.melvonix.aptlogincomponent.APTLoginActivity;
import com.melvonix.aptlogincomponent.APTLoginController;
import com.melvonix.aptlogincomponent.APTLoginFragment;
import com.melvonix.aptlogincomponent.R;
import com.melvonix.qreeting.api.VDTLoginController;

/**
 * One short example of the APT login component: APTLoginFragment in an APTLoginActivity, with the
 * app's VDTLoginController as the backend. The activity finishes once the login succeeds.
 * Run it with: mvn -q test -Dtest=Start -Dstart=com.melvonix.aptlogincomponent.example.LoginExampleActivity
 */
public class LoginExampleActivity extends APTLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLoginController(new VDTLoginController(this));
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentView, new LoginFragment()).commit();
        }
    }

    /**
     * The caller's login fragment: it hears how each login ends.
     */
    public static class LoginFragment extends APTLoginFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setLoginCompletionListener(new APTLoginController.APTLoginControllerListener() {
                @Override
                public void onComplete(Object responseObject, boolean succeeded, Exception exception) {
                    if (succeeded) {
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
