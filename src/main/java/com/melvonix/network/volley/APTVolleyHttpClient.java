package com.melvonix.network.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over HTTP: each call posts its parameters as one JSON object to baseUrl/method and hands
 * the JSON object that comes back to the listener on the main thread.
 */
public class APTVolleyHttpClient {

    private final RequestQueue mRequestQueue;
    private String mBaseUrl;

    public APTVolleyHttpClient(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * Nested maps, lists and JSONObjects among the parameters are sent as JSON objects and arrays.
     */
    public void POST(String method, HashMap<String, Object> parameters, final OnHttpResponseListener listener) {
        JSONObject body = new JSONObject(parameters);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, mBaseUrl + "/" + method, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new APTJsonVolleyError(serverMessage(error.networkResponse)));
                    }
                });
        mRequestQueue.add(request);
    }

    /**
     * The "Message" of a JSON error answer, else its text; null when there was no answer.
     */
    private static String serverMessage(NetworkResponse response) {
        if (response == null) {
            return null;
        }
        String text = new String(response.data, Charset.forName("UTF-8"));
        try {
            return new JSONObject(text).optString("Message", text);
        } catch (JSONException e) {
            return text;
        }
    }

    public interface OnHttpResponseListener {
        void onSuccess(Object o);

        void onError(APTJsonVolleyError e);
    }
}
