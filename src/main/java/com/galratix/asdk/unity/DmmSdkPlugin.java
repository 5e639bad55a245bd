/*
 * Bridges SDK events to the Unity game object named in the constructor, and opens SDK screens for
 * Unity callers. The constructor registers a task event listener with DmmSdk and a connectivity
 * receiver on the application context. When the current activity implements IUnityPlayerActivity,
 * it also registers a widget layout listener. Each turns its event into a small object, formats it
 * with JSONIC and sends it through UnitySendMessage as ReceiveTaskEvent, ReceiveNetwork or
 * ReceiveWidgetLayout.
 */
package com.galratix.asdk.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import net.arnx.jsonic.JSON;

public class DmmSdkPlugin {
    private String      objectName;

    /**
     * An inner, non-static class, so it can read objectName of the plugin that created it.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
             boolean connected = false;
             ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
             // No active network, or one that is not yet connected, reports false; the payload is
             // a JSON object with a single connected field.
             if(activeNetInfo != null && activeNetInfo.isConnected()) {
                 connected = true;
             }

             NetworkJsonObject jsonObj = new NetworkJsonObject();
             jsonObj.connected = connected;
             JSON json = new JSON();
             UnityPlayer.UnitySendMessage(objectName, "ReceiveNetwork", json.format(jsonObj));
        }
    }

    private TaskEventListener listener = new TaskEventListener() {
        @Override
        public void onEvent(TaskEvent event) {
            TaskEventJsonObject jsonObject = new TaskEventJsonObject();
            jsonObject.classType = event.getClassType();
            jsonObject.eventType = event.getEventType();
            // The result and exception come from the fixed parameter keys "__RESULT" and
            // "__EXCEPTION"; the result is formatted as JSONIC serializes it, and only the
            // exception's message reaches Unity, with error left null when there is none.
            jsonObject.result = event.getParameters().get("__RESULT");
            Exception exception = (Exception)event.getParameters().get("__EXCEPTION");

            jsonObject.error = null;
            if(null != exception) {
                jsonObject.error = exception.getMessage();
            }
            JSON json = new JSON();
            UnityPlayer.UnitySendMessage(objectName, "ReceiveTaskEvent", json.format(jsonObject));
        }
    };

    private NetworkBroadcastReceiver networkReceiver;

    private static class NetworkJsonObject {
        public boolean    connected;
    }

    private static class TaskEventJsonObject {
        public int      classType;
        public int      eventType;
        public Object   result;
        public String   error;
    }

    public DmmSdkPlugin(String objectName){
        Log.d("DMM SDK Plugin Initialize:" + objectName);
        this.objectName = objectName;

        DmmSdk.registerTaskEventListener(listener);

        networkReceiver = new NetworkBroadcastReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        final Activity a=UnityPlayer.currentActivity;
        // The receiver is registered on the application context, so it stays active beyond a
        // single activity until destroy unregisters it from that same context.
        a.getApplicationContext().registerReceiver(networkReceiver, intent);

        if (a instanceof IUnityPlayerActivity) {
            ((IUnityPlayerActivity) a).addOnWidgetLayoutListener(new IUnityPlayerActivity.OnLayoutEventListener() {
                @Override
                public void onLayout(IUnityPlayerActivity.OnLayoutEvent event) {
                    RectJsonObject jsonObj = new RectJsonObject();
                    Rect rect = event.getRect();
                    jsonObj.left = rect.left;
                    jsonObj.top = rect.top;
                    jsonObj.right = rect.right;
                    jsonObj.bottom = rect.bottom;
                    JSON json = new JSON();
                    UnityPlayer.UnitySendMessage(DmmSdkPlugin.this.objectName, "ReceiveWidgetLayout", json.format(jsonObj));
                }
            });
        }

        Log.d("DMM SDK Plugin Initialized");
        // This is sent last, so the Unity side hears of readiness only after every listener above
        // is registered; the message body is empty.
        UnityPlayer.UnitySendMessage(objectName, "InitCallback", "");
    }

    /**
     * Removes the task event listener and the network receiver.
     */
    public void destroy() {
        // A second call throws IllegalArgumentException, because Android's unregisterReceiver
        // rejects a receiver that is no longer registered.
        DmmSdk.unregisterTaskEventListener(listener);
        UnityPlayer.currentActivity.getApplicationContext().unregisterReceiver(networkReceiver);
    }

    /**
     * The method is static and its work is posted to the UI thread, so it can be called from the
     * Unity thread without an instance.
     */
    public static void openMenu() {
        final Activity a=UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(a, DmmMenuActivity.class);
                a.startActivity(intent);
            }
        });
    }

    /**
     * The message goes through the plugin's Log, so it appears only in sandbox mode, while
     * logException below always writes at warning level.
     */
    public static void log(String log) {
        Log.d(log);
    }

    public static void logException(String log) {
        android.util.Log.w("Unity Exception", log);
    }

    public void showNetworkErrorDialog(final String title, final String message) {
        final Activity a=UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("title",title);
                bundle.putString("message",message);
                // Activity.showDialog passes the bundle to onCreateDialog, so the current activity
                // has to build the dialog for this id from title and message.
                a.showDialog(UnityPlayerProxyActivity.DIALOG_NETWORK_ERROR, bundle);
            }
        });
    }

    public void openWebView(int page, String url) {
        Context context = UnityPlayer.currentActivity;
        // The page number and URL travel as the extras "PAGE" and "URL"; unlike the dialog
        // methods, this starts the activity on the calling thread.
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("PAGE", page);

        context.startActivity(intent);
    }

    /**
     * This method and openUpgradeDialogForGuest are package-private and pass the current Unity
     * activity straight to the SDK.
     */
    void openInviteDialog() {
        DmmSdk.openInviteDialog(UnityPlayer.currentActivity);
    }

    void openUpgradeDialogForGuest() {
        AppStoreUtil.callGuestUpGrade(UnityPlayer.currentActivity);
    }

    /**
     * ホームアプリ情報のレスポンスクラス
     */
    private static class HomeGetInfoObject {
        /**
         * あなた向けおすすめアプリのリスト
         */
        public List<GetHomeInfoEntity.FreeApplication> list;
        /**
         * 注目アプリ（フリーアプリ）
         */
        public GetHomeInfoEntity.FreeApplication keyApplication;
        /**
         *ビジュアルを表示するURL
         */
        public String keyVisualUrl;
    }

    /**
     * Copies the four pixel edges of the widget's Rect so that JSONIC emits them as left, top,
     * right and bottom.
     */
    private static class RectJsonObject {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}
