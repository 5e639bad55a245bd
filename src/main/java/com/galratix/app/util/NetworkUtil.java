/*
 * Sorts the active network into one of three status strings and answers the Wi-Fi, mobile and
 * online questions by comparing against them. Each query asks ConnectivityManager again, so each
 * answer reflects the moment of the call.
 */
package com.galratix.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワークユーティリティ.
 *
 */
public final class NetworkUtil {

    /**
     * コンストラクタ.
     *
     * インスタンス化させないようにprivate化するただそれだけだ
     */
    private NetworkUtil() {
    }

    /**
     * WiFi.
     */
    private static final String NETWORK_REACHABLE_WIFI = "NetworkReachableWiFi";

    /**
     * 3G.
     */
    private static final String NETWORK_REACHABLE_3G = "NetworkReachable3G";

    /**
     * オフライン.
     */
    private static final String NETWORK_REACHABLE_NON = "NetworkReachableNon";

    /**
     * WiFi接続かどうかを返す.
     *
     * @param ctx コンテキスト
     *
     * @return true：WiFi接続/false：非WiFi接続
     */
    public static boolean isWifi(final Context ctx) {

        return NETWORK_REACHABLE_WIFI.equals(getNetworkStatus(ctx));
    }

    /**
     * 電波接続ができているかを返す.
     *
     * @param ctx コンテキスト
     *
     * @return true：接続/false：未接続
     */
    public static boolean isOnline(final Context ctx) {

        // isOnline is true only when getNetworkStatus returned the 3G or Wi-Fi string, because
        // every other outcome keeps the offline default.
        return !NETWORK_REACHABLE_NON.equals(getNetworkStatus(ctx));
    }

    /**
     * 3G接続ができているかを返す.
     *
     * @param ctx コンテキスト
     *
     * @return true：3G接続/false：非3G接続
     */
    public static boolean is3g(final Context ctx) {

        return NETWORK_REACHABLE_3G.equals(getNetworkStatus(ctx));
    }

    /**
     * ネットワーク接続状態を取得する.
     *
     * @param ctx コンテキスト
     *
     * @return ネットワーク状態
     */
    public static String getNetworkStatus(final Context ctx) {

        // Offline is the default and stays in place for a null network, for a network that is not
        // connected, and for a connected network of any type other than mobile, WiMAX or Wi-Fi,
        // such as Ethernet.
        String status = NETWORK_REACHABLE_NON;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();

        if (nInfo == null) {
            // 電波なし
            status = NETWORK_REACHABLE_NON;

        } else if (nInfo.isConnected()) {
            // WiMAX is grouped with mobile data, so both report the 3G string.
            if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE || nInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                // 3G
                status = NETWORK_REACHABLE_3G;

            } else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                status = NETWORK_REACHABLE_WIFI;
            }
        }

        return status;
    }
}
