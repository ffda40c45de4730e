/*
 * Plays a video from the location passed in the launching intent's VIDEO_URL extra, in a VideoView
 * inside the activity_video layout, with the action bar hidden. onCreate sets everything up in one
 * pass. It sets the path and attaches a MediaController for playback controls. It hides the
 * progress bar once the player reports it is prepared, logs both codes of any playback error and
 * requests playback. It also makes the image button close the activity.
 */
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

    /**
     * Intent extra key under which callers put the video location string; onCreate reads it with
     * getStringExtra.
     */
    public final static String VIDEO_URL = "VIDEO_URL";
    /**
     * Log tag for the playback error messages, taken from the class's simple name.
     */
    private final static String TAG = VideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Hides the support action bar so only the video layout shows.
        getSupportActionBar().hide();

        String videoURL = getIntent().getStringExtra(VIDEO_URL);

        final VideoView videoView = (VideoView) findViewById(R.id.activity_video_vv);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_video_pb);
        final ImageButton exitFullScreenImageButton = (ImageButton) findViewById(R.id.activity_video_ib);

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoURL);

        // Add the MediaController
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView places the controller's play, pause and seek bar over the
        // video area.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Listener when the Prepared is done
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close ProgressBar when Media setup completely
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The progress bar shows until the first onPrepared; nothing in this class shows
                // it again, so later buffering has no indicator.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Log playback errors; returning false lets the VideoView handle them
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // To catch error exception if media player is not able to play the contents
                Log.e(TAG, "VideoView error: ");
                // what is the general error class; only the server-died and unknown codes get
                // their own message, and every other value is logged as not specified.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_SERVER_DIED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_UNKNOWN");
                        break;
                    default:
                        Log.e(TAG, "VideoView error (what): NOT SPECIFIED");
                        break;
                }

                // extra carries the detailed cause, such as a timeout or I/O failure, and is
                // logged apart from what, so each error writes three log lines.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_TIMED_OUT");
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_IO");
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.e(TAG, "VideoView error: MEDIA_ERROR_MALFORMED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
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
        videoView.start();

        // The on-screen exit button just finishes the activity, returning to whatever launched it.
        exitFullScreenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
