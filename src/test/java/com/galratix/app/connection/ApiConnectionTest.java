/*
 * Robolectric tests that send several ApiConnection subclasses to a PlatformServer created before
 * each test and stopped after it. Each test builds a connection from a parameter map and calls
 * connection(). It then runs the main looper through Wait until the shared listener, or a separate
 * error callback, has stored a result in a field. The server's received list holds API method
 * names in arrival order, so tests can check both what was sent and that nothing was sent.
 */
package com.galratix.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galratix.Wait;
import com.galratix.app.authmanager.connection.AuthIsLoginConnection;
import com.galratix.app.authmanager.connection.AuthLoginAutoConnection;
import com.galratix.app.member.connection.GetAddMemberInfosEnableConnection;
import com.galratix.app.notification.connection.GetVersionConnection;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    private JsonObject response;
    private DmmApiError apiError;
    private VolleyError networkError;

    /**
     * One listener serves every connection in a test: it only keeps the last answer or API error
     * in fields, and the tests poll those fields.
     */
    private final DmmListener<JsonObject> listener = new DmmListener<JsonObject>() {
        @Override
        public void onResponse(JsonObject r) {
            response = r;
        }

        @Override
        public void onErrorResponse(DmmApiError e) {
            apiError = e;
        }
    };

    @Before
    public void start() throws Exception {
        server = new PlatformServer().route().loggedIn("ex1").autoLoginToken("tok", "u1", "s1").member("a@b.example");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pairs alternating key and value arguments, so params("email", "x") gives {email=x} and
     * params() gives an empty map; a later duplicate key overwrites the earlier one, and an odd
     * count throws on the last key.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private JsonObject answer(ApiConnection<JsonObject> conn) {
        // Clearing the field first keeps an answer from an earlier connection in the same test
        // from satisfying the wait below.
        response = null;
        // connection() returns false when it sends nothing, so this fails at once instead of
        // waiting out the 15 second limit in Wait.
        assertTrue(conn.connection());
        Wait.until(() -> response != null);
        // Only the data member of the body is returned; callers read their fields from it.
        return response.getAsJsonObject("data");
    }

    @Test
    public void eachConnectionSendsItsMethod() {
        assertTrue(answer(new AuthIsLoginConnection<JsonObject>(context, params("exploit_id", "ex1"),
                JsonObject.class, listener)).get("is_login").getAsBoolean());
        assertEquals("u1", answer(new AuthLoginAutoConnection<JsonObject>(context, params("autoLoginAppToken", "tok",
                "loginKind", "app", "userAgent", AuthLoginAutoConnection.USER_AGENT, "httpAcceptLanguage", "ja"),
                JsonObject.class, listener)).get("unique_id").getAsString());
        assertTrue(answer(new GetAddMemberInfosEnableConnection<JsonObject>(context, params("email", "a@b.example"),
                JsonObject.class, listener)).get("enable").getAsBoolean());
        // Each answer is awaited before the next call, so the member check is the third call and
        // its method name sits at index 2.
        assertEquals("Member.GetAddMemberInfosEnable", server.received.get(2));
    }

    @Test
    public void missingRequiredParameterSendsNothing() {
        // An empty exploit_id is refused like an absent key: connection() returns false before any
        // request leaves.
        assertFalse(new AuthIsLoginConnection<JsonObject>(context, params("exploit_id", ""), JsonObject.class,
                listener).connection());
        // The token alone is not enough; the first test shows the full set this connection
        // accepts.
        assertFalse(new AuthLoginAutoConnection<JsonObject>(context, params("autoLoginAppToken", "tok"),
                JsonObject.class, listener).connection());
        assertFalse(new GetVersionConnection<JsonObject>(context, params(), JsonObject.class, listener).connection());
        // The server saw none of the three refused calls.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void apiErrorReachesTheListener() {
        // app_id unknown is not registered on the server, so it answers with an API error, not
        // data.
        new GetVersionConnection<JsonObject>(context, params("app_id", "unknown"), JsonObject.class, listener)
                .connection();
        Wait.until(() -> apiError != null);
        assertEquals(1002, apiError.getErrorCode());
        assertEquals("アプリが見つかりません。", apiError.getErrorMessage());
        // An error that carries no URL reports it as an empty string, not null.
        assertEquals("", apiError.getErrorUrl());
    }

    @Test
    public void refusedConnectionReachesTheErrorListener() {
        // With the server stopped, the HTTP proxy points at its closed port, so the request fails
        // at the network level. The VolleyError goes to the extra error callback, not to the
        // DmmListener.
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        new GetAddMemberInfosEnableConnection<JsonObject>(context, params("email", "a@b.example"), JsonObject.class,
                listener, error -> networkError = error).connection();
        Wait.until(() -> networkError != null);
        assertNotNull(networkError);
    }
}
