package com.gartatia.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class IssueRightsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static JSONObject call(String ws, String method, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/api/4.0/" + ws).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json-rpc; charset=utf8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"jsonrpc\":\"2.0\",\"id\":\"0\",\"method\":\"" + method + "\",\"params\":" + params + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aTicketNeedsARightThatOnlyAPurchaseWithReceiptGives() throws Exception {
        String ticket = "{\"issue\":\"iss-q-1002\",\"format\":\"x-ml-pdf\",\"device_id\":\"dev-t\"}";
        String purchase = "{\"product_id\":\"issue.q.1002\",\"issue\":\"iss-q-1002\",\"price\":\"2.99\",\"device_id\":\"dev-t\",\"receipt\":";
        assertTrue(call("ticket", "create", ticket).has("error"));
        assertTrue(call("purchase", "purchase_issue", purchase + "\"\"}").has("error"));
        assertTrue(call("ticket", "create", ticket).has("error"));

        assertFalse(call("purchase", "purchase_issue", purchase + "\"r-1\"}").has("error"));
        JSONObject issue = call("issue", "retrieve", "{\"version\":\"ver-quotidien\",\"device_id\":\"dev-t\"}")
                .getJSONObject("result").getJSONArray("value").getJSONObject(1);
        assertEquals("iss-q-1002", issue.getString("mid"));
        assertTrue(issue.getBoolean("has_right"));
        String mid = call("ticket", "create", ticket).getJSONObject("result").getJSONObject("value").getString("mid");

        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/access/" + mid).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(issue.getJSONArray("releases").getJSONObject(0).getInt("size"), c.getContentLength());
    }
}
