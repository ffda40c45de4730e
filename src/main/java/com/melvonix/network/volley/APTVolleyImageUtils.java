/*
 * Loads a bitmap from a URL with Volley and puts it into an ImageView, optionally showing a
 * placeholder first and reporting the outcome to a listener. The short overload passes no
 * placeholder and no listener. All calls share one request queue, which is built on first use from
 * the first view's application context.
 */
package com.melvonix.network.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads an image from a URL into an ImageView.
 */
public class APTVolleyImageUtils {

    /**
     * Built from the application context, so the shared queue does not keep the first view's
     * activity alive.
     */
    private static RequestQueue sRequestQueue;

    public static void setImage(String url, ImageView view) {
        setImage(url, view, 0, null);
    }

    /**
     * Shows the placeholder, when not 0, until the image arrives; the listener gets the bitmap or
     * the exception.
     */
    public static void setImage(String url, final ImageView view, int placeholderResId, final OnCompletionListener listener) {
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        }
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(view.getContext().getApplicationContext());
        }
        // A max width and height of 0 make Volley decode the image at its full size; the scale
        // type only matters when a limit is set.
        sRequestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onComplete(bitmap, null);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the view keeps what it already showed, which is the placeholder if
                // one was set.
                if (listener != null) {
                    listener.onComplete(null, error);
                }
            }
        }));
    }

    public interface OnCompletionListener {
        void onComplete(Bitmap bitmap, Exception e);
    }
}
