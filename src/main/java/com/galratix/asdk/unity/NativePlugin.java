/*
 * Connects a Unity game to the Android SDK. Getter calls copy login, settings and social API
 * values from the SDK singletons into small private holder classes and return them as Gson JSON
 * strings. The other calls start activities from UnityPlayer.currentActivity: the store app if it
 * is installed, otherwise a browser download page; the SDK web view screen; or a delayed relaunch
 * of the app. Results that arrive later are sent to Unity with UnitySendMessage, addressed to the
 * game object named at construction, under OnWebViewResult or OnGetRecommendedGamesResult. Web
 * view listeners are kept in a map keyed by subjectId so that tearDown can unregister any that are
 * still waiting.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.SocialApiEndpointConfig;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.OAuthConsumer;

public class NativePlugin {

    private static boolean staticInitialized = false;

    /**
     * Name of the Unity game object that every UnitySendMessage call in this class targets; it is
     * set once, in the constructor.
     */
    private String mUnityGameObjectName;
    /**
     * Holds the listeners that openWebView registered with DmmSdk, keyed by subjectId. An entry
     * lives until its result is sent, an event of type 261 arrives, the same subjectId is opened
     * again, or tearDown runs.
     */
    private HashMap<String, TaskEventListener> mWebViewEventListeners
            = new HashMap<String, TaskEventListener>();

    public NativePlugin(String unityGameObjectName) {
        mUnityGameObjectName = unityGameObjectName;
    }

    /**
     * Nothing is prepared here, because openWebView registers its listeners on demand.
     */
    public void setUp() {
    }

    /**
     * Each listener is unregistered from DmmSdk before the map is cleared, so the map and the SDK
     * registrations stay in step.
     */
    public void tearDown() {

        // Unregister TaskEventListeners for every tasks.
        for (TaskEventListener tel : mWebViewEventListeners.values()) {
            DmmSdk.unregisterTaskEventListener(tel);
        }
        mWebViewEventListeners.clear();
    }

    /**
     * Collects the user and unique ids, the consumer's current token pair and the stored security
     * token into one LoginInfo and serializes it. The field names of the holder classes become the
     * JSON keys.
     */
    public String getLoginInfoAsJson() {

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.userId = DmmSdkCore.getSettings().getUserId();
        loginInfo.exploitId = DmmSdkCore.getSettings().getUniqueId();

        AccessToken accessToken = new AccessToken();
        OAuthConsumer consumer = DmmSdkCore.getConsumer();
        accessToken.token = consumer.getToken();
        accessToken.tokenSecret = consumer.getTokenSecret();
        loginInfo.accessToken = accessToken;

        SecurityToken securityToken = new SecurityToken();
        securityToken.token = DmmSdkCore.getSettings().getSt();
        // The timestamp is taken when this call runs, not read from the settings, so it records
        // when this JSON was built.
        securityToken.dateTime = new Date();
        loginInfo.securityToken = securityToken;

        return (new Gson()).toJson(loginInfo);
    }

    /**
     * Combines the public app settings with the OAuth consumer key pair and the signature key into
     * one SdkSettings JSON object.
     */
    public String getSdkSettingsAsJson() {

        SdkSettings settings = new SdkSettings();
        settings.appId = DmmSdk.getSettings().getAppId();
        settings.gameName = DmmSdk.getSettings().getGameName();
        settings.developmentMode = DmmSdk.getSettings().getDevelopmentMode();

        OAuthConsumer consumer = DmmSdkCore.getConsumer();
        settings.consumerKey = consumer.getConsumerKey();
        settings.consumerSecret = consumer.getConsumerSecret();

        settings.oauthSignaturePublicKey = DmmSdk.getSettings().getOauthSignaturePublicKey();

        return (new Gson()).toJson(settings);
    }

    /**
     * Returns the adult flag and the scheme, host and endpoint of the social API configuration as
     * one JSON object.
     */
    public String getSocialApiInfoAsJson() {

        SocialApiInfo socialApiInfo = new SocialApiInfo();
        socialApiInfo.adult = DmmSdkCore.getSettings().isAdult();

        SocialApiEndpointConfig endpoints = DmmSdkCore.getSocialApiEndpoints();
        socialApiInfo.scheme = endpoints.getScheme();
        socialApiInfo.host = endpoints.getHost();
        socialApiInfo.endpoint = endpoints.getEndpoint();

        return (new Gson()).toJson(socialApiInfo);
    }

    //
    // Store
    //

    public void openGameStore() {

        // Each store entry point below passes launchGameStore a different activity class name of
        // the store app.
        launchGameStore("com.galratix.app.store.activity.MainActivity");
    }

    public void openMyGames() {

        launchGameStore("com.galratix.app.store.activity.MyAppActivity");
    }

    public void openInformation() {

        launchGameStore("com.galratix.app.store.activity.AnnouncementListActivity");
    }

    /**
     * Opens the rule URL from the portal endpoints with ACTION_VIEW, so the system chooses which
     * app handles it.
     */
    public void openTermsOfService() {

        Context activity = UnityPlayer.currentActivity;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            DmmSdkCore.getPortalAppEndpoints().getRule()));

        activity.startActivity(intent);
    }

    /**
     * Targets an explicit component of the store app when the store app lookup succeeds. If
     * AppStoreUtil throws NameNotFoundException, the same intent becomes a plain ACTION_VIEW of a
     * download page instead.
     */
    private void launchGameStore(String className) {

        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent();
        try {
            // The return value is not used; the call only checks, through the exception it can
            // throw, that the store app is present.
            AppStoreUtil.getStoreAppPackageInfo(activity);
            intent.setComponent(new ComponentName("com.galratix.app.store", className));
            // The adult flag is sent as an extra, so the store activity receives the same setting
            // this app uses.
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());

        } catch (PackageManager.NameNotFoundException e) {
            intent.setAction(Intent.ACTION_VIEW);
            // The adult flag picks which of the two download pages the fallback intent opens.
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
            }
        }

        activity.startActivity(intent);
    }

    /**
     * Uses the same installed check as launchGameStore, but on success it views a custom scheme
     * URI carrying the appId and adult flag as extras, not an explicit component.
     */
    public void openRecommendedGame(String appId) {

        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent();
        try {
            AppStoreUtil.getStoreAppPackageInfo(activity);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("dmmgamestore://netgame"));
            intent.putExtra("extrakeyAppId", appId);
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            intent.setAction(Intent.ACTION_VIEW);
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
            }
        }

        activity.startActivity(intent);
    }

    /**
     * ブラウザAPIを実行する。
     *
     * name="page": 表示する画面を識別する値。
     * name="url": 表示するURL。
     * name="subjectId": 結果を識別する値。
     */
    public void openWebView(
            final int page, final String url, final String subjectId) {

        // Filters each event twice, first by event type and then by class type matched against the
        // requested page, before anything reaches Unity. An event that fails either filter returns
        // without touching the map, so the listener keeps waiting.
        TaskEventListener tel = new TaskEventListener() {
            @Override
            public void onEvent(TaskEvent te) {

                // Event types 258, 259 and 260 become SUCCEEDED, CANCELLED and FAILED. Type 261
                // only removes this listener and sends nothing to Unity, and any other type is
                // ignored.
                int webViewEventKind = 0;
                switch (te.getEventType()) {
                case 258:
                    webViewEventKind = WebViewEventKind.SUCCEEDED;
                    break;
                case 259:
                    webViewEventKind = WebViewEventKind.CANCELLED;
                    break;
                case 260:
                    webViewEventKind = WebViewEventKind.FAILED;
                    break;
                case 261:
                    removeWebViewEventListener(subjectId);
                    return;
                default:
                    return;
                }

                // Map the task class type to the page value used by Unity.
                int webViewPageKind = 0;
                // Each class type maps back to the page that DmmWebViewActivity gives it. Any other
                // class type is dropped before the page check.
                switch (te.getClassType()) {
                case 257:
                    webViewPageKind = DmmWebViewActivity.PAGE_PROFILE;
                    break;
                case 258:
                    webViewPageKind = DmmWebViewActivity.PAGE_INVITE;
                    break;
                case 259:
                    webViewPageKind = DmmWebViewActivity.PAGE_PAYMENT;
                    break;
                case 260:
                    webViewPageKind = DmmWebViewActivity.PAGE_SETTING;
                    break;
                case 261:
                    webViewPageKind = DmmWebViewActivity.PAGE_SUPPORT;
                    break;
                case 262:
                    webViewPageKind = DmmWebViewActivity.PAGE_INQUIRY;
                    break;
                case 263:
                    webViewPageKind = DmmWebViewActivity.PAGE_POINT;
                    break;
                default:
                    return;
                }

                // Only an event whose class type maps to the requested page is reported. For
                // example, with page PAGE_PAYMENT, an event with class type 257 maps to
                // PAGE_PROFILE and is skipped.
                if (page != webViewPageKind) {
                    return;
                }

                WebViewEvent webViewEvent = new WebViewEvent();
                webViewEvent.kind = webViewEventKind;

                // A String result fills value. A collection is copied element by element with
                // toString into values, so [1, "a"] becomes ["1", "a"]. Any other result leaves
                // both fields null.
                Object resultValue = te.getParameters().get("__RESULT");
                if (resultValue instanceof String) {
                    webViewEvent.value = (String)resultValue;
                } else if (resultValue instanceof Collection) {
                    List<?> resultCollection = (List<?>)resultValue;
                    ArrayList<String> resultJavaValues = new ArrayList<String>();
                    for (Object v : resultCollection) {
                        resultJavaValues.add(v.toString());
                    }
                    webViewEvent.values = resultJavaValues;
                }

                // The message is null when no exception was attached to the event.
                Exception e = (Exception)te.getParameters().get("__EXCEPTION");
                webViewEvent.message = (e != null) ? e.getMessage() : null;

                WebViewResult result = new WebViewResult();
                result.subjectId = subjectId;
                result.webViewEvent = webViewEvent;
                // The subjectId is sent back with the event, so Unity can match this result to the
                // openWebView call that started it.
                UnityPlayer.UnitySendMessage(
                        mUnityGameObjectName, "OnWebViewResult", (new Gson()).toJson(result));

                // Removing the listener after sending ends the wait for this subjectId; its map
                // entry is gone afterward.
                removeWebViewEventListener(subjectId);
            }
        };
        // The listener is registered before the activity starts, so no event from the new screen
        // is missed. It is keyed by subjectId so that it can be removed after its first delivered
        // result. A listener still waiting under the same subjectId is replaced.
        removeWebViewEventListener(subjectId);
        mWebViewEventListeners.put(subjectId, tel);
        DmmSdk.registerTaskEventListener(tel);

        // The PAGE extra selects the screen. URL is added only when it is non-null, so without one
        // the intent carries no URL extra at all.
        Context activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, DmmWebViewActivity.class);
        intent.putExtra("PAGE", page);
        if (url != null) {
            intent.putExtra("URL", url);
        }
        activity.startActivity(intent);
    }

    //
    // WebView
    //

    private void removeWebViewEventListener(String subjectId) {
        // Checking containsKey first makes an unknown or already removed subjectId a no-op, so
        // unregister is never called with the null that get would return.
        if (mWebViewEventListeners.containsKey(subjectId)) {
            DmmSdk.unregisterTaskEventListener(mWebViewEventListeners.get(subjectId));
            mWebViewEventListeners.remove(subjectId);
        }
    }

    //
    // Upgrade
    //

    public void openUpgradeDialogForGuest() {

        // Hands the current activity to AppStoreUtil, which shows the upgrade flow for guests.
        Activity activity = UnityPlayer.currentActivity;

        AppStoreUtil.callGuestUpGrade(activity);
    }

    //
    // Recommended games
    //

    public void getRecommendedGames(final String subjectId) {

        // Starts an asynchronous home-info request with is_adult set to "1" or "0". Every outcome
        // that produces a reply goes to OnGetRecommendedGamesResult tagged with subjectId, and
        // both error listeners send the same reply: isError true and games null.
        Activity activity = UnityPlayer.currentActivity;

        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("is_adult", DmmSdkCore.getSettings().isAdult() ? "1" : "0");

        DmmListener<GetHomeInfoEntity> listener = new DmmListener<GetHomeInfoEntity>() {
            @Override
            public void onResponse(GetHomeInfoEntity response) {

                GetHomeInfoEntity.Data data = response.getData();
                // When the response has no data, nothing is sent, so Unity gets no reply for this
                // subjectId.
                if (data != null) {
                    GetRecommendedGamesResult result = new GetRecommendedGamesResult();
                    result.subjectId = subjectId;
                    result.isError = false;
                    result.games = new ArrayList<RecommendedGame>();
                    for (GetHomeInfoEntity.FreeApplication freeApplication
                            : data.getFreeRecommended().getList()) {
                        // Keeps only Android app entries whose app id differs from this game's own
                        // id. With own id "x" and entries x (Android), y (Android) and z (not
                        // Android), only y is returned.
                        if (freeApplication.isAndroidApp()
                                && !DmmSdk.getSettings().getAppId().equals(
                                        freeApplication.getAppId())) {
                            RecommendedGame recommendedGame = new RecommendedGame();
                            recommendedGame.appId = freeApplication.getAppId();
                            recommendedGame.title = freeApplication.getTitle();
                            recommendedGame.imageUrl = freeApplication.getImageUrl();
                            recommendedGame.isNew = freeApplication.isNew();
                            recommendedGame.isAndroidApp = freeApplication.isAndroidApp();
                            recommendedGame.isBrowserGame = freeApplication.isBrowserGame();
                            result.games.add(recommendedGame);
                        }
                    }
                    UnityPlayer.UnitySendMessage(
                            mUnityGameObjectName, "OnGetRecommendedGamesResult",
                            (new Gson()).toJson(result));
                }
            }

            @Override
            public void onErrorResponse(DmmApiError error) {

                // API-level errors are reported only as isError true; the DmmApiError details are
                // not passed on.
                GetRecommendedGamesResult result = new GetRecommendedGamesResult();
                result.subjectId = subjectId;
                result.isError = true;
                UnityPlayer.UnitySendMessage(
                        mUnityGameObjectName, "OnGetRecommendedGamesResult",
                        (new Gson()).toJson(result));
            }
        };
        // Network-level failures from Volley produce the same error reply as API errors.
        Response.ErrorListener flistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                GetRecommendedGamesResult result = new GetRecommendedGamesResult();
                result.subjectId = subjectId;
                result.isError = true;
                UnityPlayer.UnitySendMessage(
                        mUnityGameObjectName, "OnGetRecommendedGamesResult",
                        (new Gson()).toJson(result));
            }
        };
        GetHomeInfoConnection<GetHomeInfoEntity> connection =
                new GetHomeInfoConnection<GetHomeInfoEntity>(
                        activity, extras, GetHomeInfoEntity.class, listener, flistener);
        // The call returns at once, and one of the listeners above delivers the outcome.
        connection.connection();
    }

    /**
     * Schedules the app's own launch intent through AlarmManager and then ends the process with
     * System.exit(0). The exit alone would only stop the app; the pending alarm is what starts it
     * again.
     */
    public void reboot() {
        Context activity = UnityPlayer.currentActivity;
        PackageManager pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // RTC measures wall-clock time, so the alarm fires about 100 ms after the current time in
        // milliseconds.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    /**
     * These numbers are written unchanged into WebViewEvent.kind in the JSON sent to Unity.
     */
    private static class WebViewEventKind {
        public static final int SUCCEEDED = 1;
        public static final int FAILED = 2;
        public static final int CANCELLED = 3;
    }

    /**
     * Payload of OnWebViewResult. Gson names the JSON keys after these fields.
     */
    private class WebViewResult {
        public String subjectId;
        public WebViewEvent webViewEvent;
    }

    /**
     * The fields are package-private, but Gson still serializes them by reflection. Depending on
     * the type of __RESULT, at most one of value and values is set, and Gson leaves out null
     * fields by default.
     */
    private static class WebViewEvent {
        int kind;
        String value;
        List<String> values;
        String message;
    }

    /**
     * Payload of OnGetRecommendedGamesResult. games stays null whenever isError is true.
     */
    private class GetRecommendedGamesResult {
        public String subjectId;
        public boolean isError;
        public ArrayList<RecommendedGame> games;
    }

    /**
     * One recommended entry, copied field by field from the response's free application item.
     */
    private class RecommendedGame {
        public String appId;
        public String title;
        public String imageUrl;
        public boolean isNew;
        public boolean isAndroidApp;
        public boolean isBrowserGame;
    }

    /**
     * The adult flag plus the parts of the social API endpoint configuration.
     */
    private static class SocialApiInfo {
        public boolean adult;
        public String scheme;
        public String host;
        public String endpoint;
    }

    /**
     * Settings and consumer credentials that getSdkSettingsAsJson passes to Unity.
     */
    private static class SdkSettings {
        public String appId;
        public String gameName;
        public String developmentMode;
        public String consumerKey;
        public String consumerSecret;
        public String oauthSignaturePublicKey;
    }

    /**
     * The token and secret read from the OAuth consumer when getLoginInfoAsJson runs.
     */
    private static class AccessToken {
        public String token;
        public String tokenSecret;
    }

    /**
     * dateTime is serialized in Gson's default Date format, unless a Gson configuration says
     * otherwise.
     */
    private static class SecurityToken {
        public String token;
        public Date dateTime;
    }

    /**
     * Root object of getLoginInfoAsJson, with the access token and the security token nested
     * inside it.
     */
    private static class LoginInfo {
        public String userId;
        public String exploitId;
        public AccessToken accessToken;
        public SecurityToken securityToken;
    }
}
