/*
 * Checks how APTVolleyHttpClient reports a failed POST. Against the GatewayServer, an unknown
 * method gives an error that carries the server's message; against a port with nothing listening,
 * the error has no message. The post helper sends the request and stores the listener's outcome in
 * the shared fields, then runs the main looper until a callback sets answered.
 */
package com.melvonix.network.volley;

import com.melvonix.qreeting.AppTest;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class APTVolleyHttpClientTest extends AppTest {

    /**
     * Set only by onError, so it stays null when the request succeeds.
     */
    private APTJsonVolleyError error;
    private boolean answered;

    private void post(String baseUrl) throws Exception {
        APTVolleyHttpClient client = new APTVolleyHttpClient(app);
        client.setBaseUrl(baseUrl);
        client.POST("NoSuchMethod", new HashMap<String, Object>(), new APTVolleyHttpClient.OnHttpResponseListener() {
            @Override
            public void onSuccess(Object o) {
                answered = true;
            }

            @Override
            public void onError(APTJsonVolleyError e) {
                error = e;
                answered = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered;
            }
        });
    }

    @Test
    public void anErrorAnswerCarriesTheServersMessage() throws Exception {
        post(server.getBaseUrl());
        assertEquals("No method /Gateway/Gateway.svc/NoSuchMethod", error.getMessage());
    }

    @Test
    public void aRefusedConnectionCarriesNoMessage() throws Exception {
        // Binding port 0 makes the system pick a free port, and closing the socket at once leaves
        // a port nobody listens on, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        post("http://127.0.0.1:" + port);
        assertNull(error.getMessage());
    }
}
