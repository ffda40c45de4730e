package com.melvonix.network.volley;

import com.android.volley.VolleyError;

/**
 * Error handed to APTVolleyHttpClient listeners. The message is the server's, or null when no
 * answer came back from the server.
 */
public class APTJsonVolleyError extends VolleyError {

    public APTJsonVolleyError(String message) {
        super(message);
    }
}
