/*
 * Exercises the SDK's platform calls against a local PlatformServer: reading endpoints and the
 * signed-in user, signed social API requests, makeRequest with st refresh, person JSON decoding,
 * cookie date formatting and the daily access log. Before each test a server is built with
 * consumer key ck and secret cs, users u1 and u2 (u2 without a profile) and a maintenance message,
 * and TestSdk.signIn starts the SDK in sandbox mode signed in as u1; after each test the server is
 * stopped. PersonRequest and PersonResponse show how a game subclasses DmmRequest and DmmResponse:
 * the request adds its path and builds the response, and the response decodes its JSON body.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.galratix.Wait;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.api.DmmApiUserCheckResponse;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformApiTest {

    /** A game's own request of the social API: the signed-in user's person. */
    static class PersonRequest extends DmmRequest<PersonResponse> {
        PersonRequest(DmmApi api) {
            super(api);
        }

        @Override
        protected void buildEndpoint(Uri.Builder uri) {
            // Adds people/@me/@self to the endpoint URI that DmmRequest passes in.
            uri.appendPath("people").appendPath("@me").appendPath("@self");
        }

        @Override
        protected PersonResponse getDmmResponse(HttpResponse response, Context context) throws IOException {
            // Wraps the raw HTTP response in this request's own response type.
            return new PersonResponse(this, response, context);
        }
    }

    static class PersonResponse extends DmmResponse<PersonRequest> {
        DmmPerson person;

        PersonResponse(PersonRequest request, HttpResponse response, Context context) throws IOException {
            super(request, response, context);
        }

        @Override
        protected void loadJson(String json) {
            // Only a successful body is decoded, so person stays null on an error response.
            if (isSuccess()) {
                Map<String, Object> map = JSON.decode(json);
                // The entry object is encoded and decoded again so that JSONIC maps it onto
                // DmmPerson.JsonObject instead of leaving a plain map.
                person = JSON.decode(JSON.encode(map.get("entry")), DmmPerson.JsonObject.class);
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", true).user("u2", "1002", false)
                .withoutProfile("u2").maintenance("点検中です");
        TestSdk.signIn(server, "sandbox", "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void coreReadsTheEndpointsAndTheUser() throws Exception {
        // These values come from the server's configuration, which signIn loads through
        // initializeEndpoints.
        assertEquals("osapi.platform.example", DmmSdkCore.getSocialApiEndpoints().getHost());
        assertEquals("http", DmmSdkCore.getSocialApiEndpoints().getScheme());
        assertEquals("http://sp.portal.example/rule/", DmmSdkCore.getPortalAppEndpoints().getRule());
        assertEquals("http://sp.portal.example/invite/", DmmSdkCore.getWebViewEndpoints().getInvite());
        assertEquals("お問い合わせ", DmmSdkCore.getWebViewTitleConfig().getInquiry());
        // isMente is set because the server was given a maintenance message.
        assertTrue(DmmSdkCore.getSettings().isMente());
        assertEquals("点検中です", DmmSdkCore.getMaintenanceConfig().getMessage());

        assertEquals("1001", DmmSdk.getSettings().getUserId());
        assertTrue(DmmSdk.getSettings().isAdult());
        // Only the prefixes of the st and the consumer token are checked, since the server issues
        // the rest.
        assertTrue(DmmSdkCore.getSettings().getSt().startsWith("st-"));
        assertTrue(DmmSdkCore.getConsumer().getToken().startsWith("token-"));
        assertTrue(DmmSdk.isInitialized());

        // u2 exists but fails the user check with error number 2000; an unknown id fails with 300
        // and the message below.
        assertEquals(2000, DmmSdkCore.initializeUser("u2").getErrorNumber());
        DmmApiUserCheckResponse unknown = DmmSdkCore.initializeUser("nobody");
        assertFalse(unknown.isSuccess());
        assertEquals(300, unknown.getErrorNumber());
        assertEquals("不正なIDです。", unknown.getErrorMessage());
    }

    @Test
    public void signedRequestsReachTheSocialApi() throws Exception {
        // The blocking execute returns the decoded response directly.
        PersonResponse response = new PersonRequest(DmmApi.getRequestApi()).execute();
        assertTrue(response.isSuccess());
        assertEquals("1001", response.person.getId());
        assertEquals("Tokyo", response.person.getAddresses().get(0).getRegion());

        // Slot 0 gets the success response and slot 1 the completion one; the test waits only on
        // slot 1, so it relies on onSuccess running before onComplete.
        final PersonResponse[] async = new PersonResponse[2];
        new PersonRequest(DmmApi.getRequestApi()).executeAsync(new DmmRequestEventListener<PersonResponse>() {
            @Override
            public void onSuccess(PersonResponse r) {
                async[0] = r;
            }

            @Override
            public void onError(PersonResponse r) {
            }

            @Override
            public void onComplete(PersonResponse r) {
                async[1] = r;
            }
        }, null);
        Wait.until(() -> async[1] != null);
        assertEquals("user1001", async[0].person.getNickname());

        // Re-initializing the consumer with a wrong secret makes the server reject the request
        // signature, even through the batch API.
        DmmSdkCore.initializeConsumer("ck", "wrong secret");
        PersonResponse refused = new PersonRequest(DmmApi.getBatchApi()).execute();
        assertFalse(refused.isSuccess());
        assertEquals(401, refused.getResponseCode());
        assertEquals("invalid signature", refused.getErrorMessage());
    }

    @Test
    public void makeRequestRefreshesAnOldSt() throws Exception {
        String oldSt = DmmSdkCore.getSettings().getSt();
        // Backdates the st update time by 31 minutes so that makeRequest treats the st as old and
        // fetches a new one before posting.
        DmmSdkCore.getSettings().setStUpdateTime(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
        DmmMakeRequest request = new DmmMakeRequest(DmmApi.getRequestApi());
        request.setCallbackUrl("http://game.example/api");
        request.setSt(oldSt);
        HashMap<String, String> post = new HashMap<String, String>();
        // The value holds & and =, which must be percent-encoded in the posted body, as the
        // expected body shows.
        post.put("score", "10&bonus=1");
        request.setPostData(post);
        DmmMake make = request.execute(null).getMake();
        assertEquals(200, make.getRc());
        assertEquals("posted score=10%26bonus%3D1", make.getBody());
        // The stored st must have changed after the refresh.
        assertNotEquals(oldSt, DmmSdkCore.getSettings().getSt());

        DmmMakeRequest stale = new DmmMakeRequest(DmmApi.getRequestApi());
        stale.setCallbackUrl("http://game.example/api");
        stale.setSt(oldSt);
        stale.setPostData(post);
        // A second request that still carries the old st gets 401, because the refresh above
        // replaced it.
        assertEquals(401, stale.execute(null).getMake().getRc());
    }

    @Test
    public void personAddressesAsObjectOrArray() {
        // addresses given as a single object must decode into a one-element list; given as an
        // array, into a list in the same order.
        DmmPerson one = JSON.decode("{\"id\":\"1\",\"addresses\":{\"country\":\"JP\"}}", DmmPerson.JsonObject.class);
        assertEquals("JP", one.getAddresses().get(0).getCountry());
        DmmPerson two = JSON.decode("{\"addresses\":[{\"locality\":\"a\"},{\"locality\":\"b\"}]}",
                DmmPerson.JsonObject.class);
        assertEquals("b", two.getAddresses().get(1).getLocality());
    }

    /**
     * Counts live threads whose names start with java.util.Timer's default Timer- prefix, to see
     * whether a restart adds a timer thread.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void cookieExpiresInTheHttpDateForm() {
        Locale locale = Locale.getDefault();
        // With a Japanese default locale the Expires value must still use English day and month
        // names; finally restores the previous locale for later tests.
        Locale.setDefault(Locale.JAPAN);
        try {
            BasicClientCookie cookie = new BasicClientCookie("k", "v");
            cookie.setExpiryDate(new Date(0));
            // Element 1 of the list is the Expires attribute; epoch 0 formats as the HTTP date
            // shown.
            assertEquals("Expires=Thu, 01 Jan 1970 00:00:00 GMT", Util.toSetCookie(cookie).get(1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dauIsSentOncePerDay() {
        // The first run of the timer must both send the access log line and clear the first-boot
        // flag, so the test waits on each.
        DmmSdk.startDauTimer(context, false);
        String dau = "log-netgame.example/freegame_app_access.php?user_id=1001&app_id=app1&device=android_app";
        Wait.until(() -> server.received.contains(dau));
        Wait.until(() -> !Util.isFirstBoot(context));

        // Running the task again on the same day must not send a second log line.
        new DmmDauTimerTask(context, false).run();
        assertEquals(1, server.received.stream().filter(r -> r.startsWith("log-netgame")).count());
        // A second start replaces the running timer rather than adding a thread.
        long timers = timerThreads();
        DmmSdk.startDauTimer(context, false);
        // Waits until the count is no higher than before, since the old timer thread may take a
        // moment to end.
        Wait.until(() -> timerThreads() <= timers);

        // Clearing the task's preferences forgets the last send, so a guest run (true) sends again
        // with logtype=guest appended.
        context.getSharedPreferences(DmmDauTimerTask.class.getName() + "_pref", 0).edit().clear().commit();
        new DmmDauTimerTask(context, true).run();
        assertTrue(server.received.contains(dau + "&logtype=guest"));

        context.getSharedPreferences(DmmDauTimerTask.class.getName() + "_pref", 0).edit().clear().commit();
        // With the preferences cleared and the SDK marked uninitialized, a run must leave the app
        // counted as a first boot.
        DmmSdk.clearInitialized();
        new DmmDauTimerTask(context, false).run();
        assertTrue(Util.isFirstBoot(context));
    }
}
