/*
 * Checks the three request classes against the per-test server. The hosts in the URLs differ, yet
 * each request reaches the origin in the nba.server property, as the server's log and replies
 * show. process returns the reply body, or an empty string on an error reply or a failed
 * connection. processWith401 also returns the body of a refusal but still gives an empty string
 * for other errors.
 */
package com.utility;

import com.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestsTest extends AppTest {

    /**
     * Only the path after this host decides the endpoint the server sees.
     */
    private static final String API = "https://conference.example/mobile/";

    @Test
    public void eachRequestGoesThroughTheServerSettingAndReturnsTheReply() throws Exception {
        JSONObject branches = new JSONObject(new HttpGetRequest("https://events.example/mobile/api/registrations/branch").process());
        assertEquals(server.records("branches").size(), branches.getJSONArray("data").length());
        assertTrue(server.log().contains("GET /mobile/api/registrations/branch -> 200"));

        // Valid credentials return the matching registration as the first item of data.
        String login = new HttpPostRequest(API + "auth/login", "{\"email\":\"ada.obi@example.com\",\"password\":\"ada2016\"}").process();
        assertEquals("rg-01", new JSONObject(login).getJSONArray("data").getJSONObject(0).getString("_id"));

        String put = new HttpPutRequest("https://conference-api.example/mobile/api/registrations/rg-01", "{\"webpay\":true,\"bankpay\":false}").process();
        assertEquals("AGC1001", new JSONObject(put).getJSONObject("data").getString("regCode"));
    }

    @Test
    public void aFailedRequestGivesAnEmptyString() throws Exception {
        assertEquals("", new HttpGetRequest(API + "api/nothing-here").process());
        // A wrong password and an unknown registration each give an empty string, not an
        // exception.
        assertEquals("", new HttpPostRequest(API + "auth/login", "{\"email\":\"ada.obi@example.com\",\"password\":\"wrong\"}").process());
        assertEquals("", new HttpPutRequest(API + "api/registrations/rg-99", "{}").process());

        // Binding port 0 takes a free port, and closing the socket leaves it without a listener.
        // The request then fails to connect and still yields an empty string.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("nba.server", "http://127.0.0.1:" + closedPort);
        assertEquals("", new HttpGetRequest(API + "api/sessions").process());
    }

    @Test
    public void processWith401ReturnsTheRefusalsMessageButNotOtherErrors() throws Exception {
        String refused = new HttpPostRequest(API + "api/sessions/se-02/attend", "{\"userId\":\"nobody\"}").processWith401();
        assertEquals("Unknown user", new JSONObject(refused).getString("message"));
        // An unknown session gets an empty string from the same method.
        assertEquals("", new HttpPostRequest(API + "api/sessions/se-99/attend", "{\"userId\":\"rg-01\"}").processWith401());
    }
}
