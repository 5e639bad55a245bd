package com.galratix.asdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galratix.asdk.R;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.api.ui.DmmNavigationView;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.TaskEventDispatcher;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is a topmost class of DMM SDK. This class is used to initialize the SDK, to open Invite dialog, to
 * register Task completion event, etc. E.g. you must call {@link #initialize(Context, int)} to initialize the SDK.
 *
 */
public final class DmmSdk {

    private static DmmSdkSetting SETTINGS;

    private static TaskEventDispatcher TASK_EVENT = new TaskEventDispatcher();

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private static long DEFAULT_DAU_SPAN = 5 * 60 * 1000L;

    private static HttpClient DEFAULT_HTTP_CLIENT;

    private static Timer TIMER;

    private DmmSdk() {

    }

    /**
     * Initialize and configure the SDK.
     * 
     * @param context the context
     * @param xmlTagId the configuration XML resource ID
     * @throws DmmSdkInitializationException at this sdk initialization.
     */
    public static void initialize(Context context, int xmlTagId) {

        XmlResourceParser xml = context.getResources().getXml(xmlTagId);

        Map<String, String> config = null;
        try {
            config = parseXml(xml);
        } catch (Exception e) {
            // Any parse failure, including a malformed resource, reaches the caller as
            // DmmSdkInitializationException.
            throw new DmmSdkInitializationException(e);
        }

        // SETTINGS is assigned before the consumer key checks below. If those checks throw,
        // getSettings() still returns these settings even though the core consumer was never
        // initialized.
        SETTINGS = new DmmSdkSetting(config);

        String consumerKeyName = "";
        String consumerSecretName = "";

        // The settings constructor accepts only the four modes, in any letter case, and stores the
        // canonical constant. One of these branches therefore always sets the key names.
        String developmentMode = SETTINGS.getDevelopmentMode();
        if (DmmSdkSetting.DEVELOPMENT_MODE_SANDBOX.equals(developmentMode)
                || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX.equals(developmentMode)) {
            consumerKeyName = "consumerKeySandbox";

            consumerSecretName = "consumerSecretSandbox";
        } else if (DmmSdkSetting.DEVELOPMENT_MODE_RELEASE.equals(developmentMode)
                || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_RELEASE.equals(developmentMode)) {
            consumerKeyName = "consumerKey";

            consumerSecretName = "consumerSecret";
        }

        // Sandbox modes read consumerKeySandbox and consumerSecretSandbox, release modes read
        // consumerKey and consumerSecret. A missing entry fails initialization.
        String consumerKey = config.get(consumerKeyName);
        if (consumerKey == null) {
            throw new DmmSdkInitializationException("consumerKey is not found in dmm_asdk_configuration.xml.");
        }

        String consumerSecret = config.get(consumerSecretName);
        if (consumerSecret == null) {
            throw new DmmSdkInitializationException("consumerSecret is not found in dmm_asdk_configuration.xml.");
        }

        DmmSdkCore.initializeConsumer(consumerKey, consumerSecret);
        AiadSdkWrapper.init(context);
    }

    /**
     * Flattens the configuration XML into a tag-name to text map. Only elements two levels deep,
     * the children of the root, set the key. Any text event is stored under the most recent such
     * key, so text nested deeper lands under its depth-2 ancestor, and a repeated tag keeps its
     * last value. For example, <config><appId>123</appId></config> gives appId -> "123".
     */
    private static Map<String, String> parseXml(XmlResourceParser parser) throws XmlPullParserException, IOException {

        Map<String, String> map = new HashMap<String, String>();

        int event = parser.getEventType();
        int depth = -1;
        String key = "";

        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_DOCUMENT) {
                depth = 0;

            } else if (event == XmlPullParser.END_DOCUMENT) {
                depth = -1;

            } else if (event == XmlPullParser.START_TAG) {
                depth++;
                if (depth == 2) {
                    key = parser.getName();
                }

            } else if (event == XmlPullParser.END_TAG) {
                depth--;

            } else if (event == XmlPullParser.TEXT) {
                map.put(key, parser.getText());
            }

            event = parser.next();
        }

        return map;
    }

    /**
     * Get settings of the DMM ASDK.
     * 
     * @return {@link DmmSdkSetting} instance
     * @throws DmmSdkNotInitializedException if you didn't initialize Dmm Sdk
     */
    public static DmmSdkSetting getSettings() {
        // Stays null until initialize() has parsed the configuration.
        if (SETTINGS == null) {
            throw new DmmSdkNotInitializedException();
        }
        return SETTINGS;
    }

    /**
     * Whether the App has been initialized or not.
     * 
     * @return true or false
     * @see DmmSdkCore#isInitialized()
     */
    @Deprecated
    public static Boolean isInitialized() {
        return DmmSdkCore.isInitialized();
    }

    /**
     * Clear initialize state.
     * 
     * @see DmmSdkCore#clearInitialized()
     */
    public static void clearInitialized() {
        DmmSdkCore.clearInitialized();
    }

    /**
     * Register the listener that can be detect the completed event of task.
     * 
     * @param listener Listener
     * @throws InvalidParameterException if listener is null (No action)
     */
    public static void registerTaskEventListener(TaskEventListener listener) {
        // Null is refused rather than registered.
        if (listener == null) {
            throw new InvalidParameterException();
        }

        TASK_EVENT.registerEventListener(listener);
    }

    /**
     * Unregister the listener registered by {@link #registerTaskEventListener(TaskEventListener)}.
     * 
     * @param listener Listener
     * @throws InvalidParameterException if listener is null (No action)
     */
    public static void unregisterTaskEventListener(TaskEventListener listener) {
        if (listener == null) {
            throw new InvalidParameterException();
        }

        TASK_EVENT.unregisterEventListener(listener);
    }

    /**
     * Dispatch a task completed event. If you want the event's listeners to handle an event, call this method.
     * 
     * @param event {@link TaskEvent}
     * @throws InvalidParameterException if event is null (No action)
     */
    public static void dispatchTaskEvent(TaskEvent event) {
        if (event == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.dispatch(event);
    }

    /**
     * get the default HTTP client. The timeout of this client is 30,000(ms).
     * 
     * @return HTTP client
     */
    public static HttpClient getDefaultHttpClient() {
        // Created on first use with a 30,000 ms connection timeout. A client passed to
        // setDefaultHttpClient replaces it and keeps its own timeouts.
        if (DEFAULT_HTTP_CLIENT == null) {
            DEFAULT_HTTP_CLIENT = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(DEFAULT_HTTP_CLIENT.getParams(), 30 * 1000 /* TimeOut */);
        }
        return DEFAULT_HTTP_CLIENT;
    }

    /**
     * set the default HTTP client.
     * 
     * @param httpClient HTTP client
     * @throws InvalidParameterException null is invalidity (No action)
     */
    public static void setDefaultHttpClient(HttpClient httpClient) {
        if (httpClient == null) {
            throw new InvalidParameterException();
        }
        DEFAULT_HTTP_CLIENT = httpClient;
    }

    /**
     * Open Invite dialog. If this method is called, {@link DmmWebViewActivity} will be opened with the invite page.
     * 
     * @param context Context
     */
    public static void openInviteDialog(Context context) {
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("PAGE", DmmWebViewActivity.PAGE_INVITE);
        context.startActivity(intent);
    }

    /**
     * Get the default value of DAU time internal. Default value is 5 minutes.
     * 
     * @return the default value of DAU time internal(ms).
     */
    public static long getDefaultDauSpan() {
        return DEFAULT_DAU_SPAN;
    }

    /**
     * Set the default value of DAU time internal. This value is used by
     * {@link #startDauTimer(Context, boolean)} method.
     * 
     * @param span DAU time internal(ms.)
     * @throws InvalidParameterException span is zero or negative number(No action)
     */
    public static void setDefaultDauSpan(long span) {
        // Timer.schedule rejects a period of zero or less, so such values are refused here before
        // they can reach startDauTimer.
        if (span <= 0) {
            throw new InvalidParameterException();
        }
        DEFAULT_DAU_SPAN = span;
    }

    /**
     * Start DAU timer task. DAU timer task will be send activation (DAU) metric periodically.
     * 
     * @param context Context
     * @param isGuestPlay Guest play or not
     */
    public static void startDauTimer(Context context, boolean isGuestPlay) {
        // A timer started before is replaced, so only one keeps sending.
        if (TIMER != null) {
            TIMER.cancel();
        }
        TIMER = new Timer();
        // The span is read once here, so a later setDefaultDauSpan does not change a running
        // timer. The first run is immediate (delay 0). The application context keeps the task from
        // holding on to the caller's Activity.
        TIMER.schedule(new DmmDauTimerTask(context.getApplicationContext(), isGuestPlay), 0L, DEFAULT_DAU_SPAN);
    }

    /**
     * Initialize DMM Menu
     * @param context Context
     */
    public static void initializeDmmMenu(Context context) {
        // The first-start flag has its own preferences file. Once it is committed as false, the
        // balloon toast never shows again for this install.
        SharedPreferences firstPref = context.getSharedPreferences("IsFirstStartKey", 0);
        Boolean isFirstStart = firstPref.getBoolean("IsFirstStartKey", true);
        if (isFirstStart) {
            Toast toast = new Toast(context);
            // The context must be an Activity, otherwise these casts throw ClassCastException.
            ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            DmmNavigationView navi = Util.getNavigationView(root);

            int gravity;
            // With no navigation view in the content view, the balloon defaults to the left side.
            if (navi != null) {
                gravity = navi.getLayoutGravity();
            } else {
                gravity = Gravity.LEFT;
            }
            View view;

            // Only a gravity of exactly RIGHT picks the right balloon. Combined or relative values
            // such as END fall through to the left one.
            if (gravity == Gravity.RIGHT) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.toast_first_ballon_right, null);
                toast.setGravity(Gravity.RIGHT, 16, 0);
            } else {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.toast_first_ballon_left, null);
                toast.setGravity(Gravity.LEFT, 16, 0);
            }
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();

            // The flag is cleared only after the toast has been shown. commit() writes
            // synchronously.
            firstPref.edit().putBoolean("IsFirstStartKey", false).commit();
        }
    }
}
