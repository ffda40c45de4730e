package com.melvonix.qreeting.ui.inbox;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.melvonix.qreeting.BaseActivity;
import com.melvonix.qreeting.R;

/**
 * Activity for playing video in full screen.
 */
public class VideoActivity extends BaseActivity {

    public final static String VIDEO_URL = "VIDEO_URL";
    private final static String TAG = VideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().hide();

        String videoURL = getIntent().getStringExtra(VIDEO_URL);

        final VideoView mMessageVideoView = (VideoView) findViewById(R.id.activity_video_vv);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.activity_video_pb);
        final ImageButton mExitFullScreenImageButton = (ImageButton) findViewById(R.id.activity_video_ib);

        mMessageVideoView.setVisibility(View.VISIBLE);
        mMessageVideoView.setVideoPath(videoURL);

        // Add the MediaController
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mMessageVideoView);
        mMessageVideoView.setMediaController(mediaController);

        // Listener when the Prepared is done
        mMessageVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close ProgressBar when Media setup completely
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Log playback errors; returning false lets the VideoView handle them
        mMessageVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // To catch error exception if media player is not able to play the contents
                Log.e(TAG, "VideoView error: ");
                switch (what) {
                    case 100:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_TIMED_OUT");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_UNKNOWN");
                        break;
                    default:
                        Log.e(TAG, "VideoView error (what): NOT SPECIFIED");
                        break;
                }

                switch (extra) {
                    case 200: // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    case -110: // MEDIA_ERROR_TIMED_OUT
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_TIMED_OUT");
                        break;
                    case -1004: // MEDIA_ERROR_IO
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_IO");
                        break;
                    case -1007: // MEDIA_ERROR_MALFORMED
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_MALFORMED");
                        break;
                    case -1010: // MEDIA_ERROR_UNSUPPORTED
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_UNSUPPORTED");
                        break;
                    default:
                        Log.e(TAG, "VideoView error (extra): NOT SPECIFIED");
                        break;
                }
                return false;
            }
        });

        // Start play the video
        mMessageVideoView.start();

        mExitFullScreenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
