package com.melvonix.qreeting.ui.scan;

import android.os.Bundle;

import com.melvonix.qreeting.BaseActivity;

/**
 * Scans for the item in the "messageQRCodeID" extra; ScannerFragment returns a match with
 * RESULT_OK.
 */
public class ScannerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, ScannerFragment.newInstance(getIntent().getStringExtra("messageQRCodeID")))
                    .commit();
        }
    }
}
