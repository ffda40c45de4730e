package com.melvonix.qreeting.ui.scan;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.melvonix.qreeting.BaseActivity;
import com.melvonix.qreeting.R;

/**
 * Hosts ComposeFragment, which reads EXTRA_QRCODE_ID and EXTRA_MESSAGE from this activity's intent
 * rather than from fragment arguments.
 */
public class ComposeActivity extends BaseActivity {

    // Intent Extras
    public static final String EXTRA_QRCODE_ID = "EXTRA_QRCODE_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose);

        // Change window background
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Lock to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Updates toolbar title
        getSupportActionBar().setTitle(R.string.send_qreeting);

        // Prepare compose fragment
        ComposeFragment composeFragment = new ComposeFragment();

        // After recreation the fragment manager has already restored the fragment in the container,
        // with the user's input; replace puts in the new one only when none was restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.compose_container, composeFragment)
                    .commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.compose_container) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.compose_container, composeFragment)
                    .commit();
        }
    }

}
