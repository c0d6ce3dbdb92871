/*
 * Checks that ServerRequestTask hands its callback the failed-to-connect string in two cases: when
 * nothing listens on the port, and when the server answers with a non-2xx status.
 */
package com.velvaza.utils;

import static org.junit.Assert.assertEquals;

import com.gov.in.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import testsupport.AppTest;

public class ServerRequestTaskTest extends AppTest {
    @Test
    public void failuresGiveFailedToConnect() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket at the end of the try leaves nothing
        // listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(app.getString(R.string.failedtoconnect), post("http://127.0.0.1:" + closedPort + "/mfid/requestSession_getPublicKey.action"));
        // a status outside 2xx (the stand-in's 404 for an unknown path)
        assertEquals(app.getString(R.string.failedtoconnect), post(server.baseUrl() + "/unknown"));
    }

    private String post(String url) {
        String[] reply = new String[1];
        // Posts the body "{}"; the callback stores the result, and waitFor polls until it is set.
        new ServerRequestTask(app, url, result -> reply[0] = result, false, false, true).execute("{}");
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
