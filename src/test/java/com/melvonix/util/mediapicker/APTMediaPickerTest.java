/*
 * Robolectric test of how APTMediaPicker routes activity results: request code 100 is not claimed,
 * and a cancelled result reaches the listener's onError as a cancel without an exception.
 */
package com.melvonix.util.mediapicker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class APTMediaPickerTest {

    @Test
    public void onlyThePickersRequestsAreClaimedAndACancelIsReportedAsSuch() {
        APTMediaPicker picker = APTMediaPicker.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(picker.isMediaPickerRequest(100));
        final StringBuilder outcome = new StringBuilder();
        // Passing a null Bundle to onRestoreInstanceState is how the test attaches the listener;
        // the outcome buffer records which callback ran and with what arguments.
        picker.onRestoreInstanceState(null, new APTMediaPicker.OnMediaSelectListener() {
            @Override
            public void onMediaSelect(File inputFile, String mimeType) {
                outcome.append("selected");
            }

            @Override
            public void onError(boolean cancelled, Exception exception) {
                outcome.append("cancelled=").append(cancelled).append(" exception=").append(exception);
            }
        });
        picker.finishMediaPickerActivity(7301, Activity.RESULT_CANCELED, null);
        // The exact string shows that onError ran once, with cancelled true and a null exception,
        // and that onMediaSelect never ran.
        assertEquals("cancelled=true exception=null", outcome.toString());
    }
}
