/*
 * Decides whether the device is a tablet, either from the physical screen diagonal computed from
 * display metrics or from markers in the WebView user-agent string. The two tests are independent
 * and can give different answers for the same device.
 */
package com.galratix.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * デバイス系.
 */
public final class DeviceUtil {

    /**
     * コンストラクタ.
     *
     * インスタンス化させないようにprivate化するただそれだけだ
     */
    private DeviceUtil() {
    }

    /**
     * 端末サイズ判定のインチ.
     */
    public static final double DECIDE_INCH = 6.5;

    /**
     * タブレット判定の機種名.
     */
    public static final String TABLET_FJT21 = "FJT21";

    /**
     * タブレット判定の機種名.
     */
    public static final String TABLET_SC_01C = "SC-01C";

    /**
     * タブレット判定の ユーザエージェント.
     */
    public static final String DECIDE_UAGENT = "Mobile";

    /**
     * インチ数を返す.
     *
     * @param ctx コンテキスト
     *
     * @return インチ
     */
    public static double getInch(final Context ctx) {

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        // xdpi is a float, so this is not integer division: 1080 px at 480 dpi gives 2.25 inches.
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;

        // The diagonal follows from Pythagoras: 2.25 and 4.0 inches (1920 px at 480 dpi) give
        // sqrt(5.0625 + 16), about 4.59 inches.
        return Math.sqrt(x * x + y * y);
    }

    /**
     * UserAgentを返す.
     *
     * @param ctx コンテキスト
     *
     * @return UserAgent
     */
    public static String getUserAgent(final Context ctx) {

        // A WebView is created only to read its default user-agent and is destroyed right after,
        // so each call pays the cost of building one.
        WebView webView = new WebView(ctx);
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    /**
     * 端末がタブレットかどうかをインチで判断する.
     *
     * @param ctx コンテキスト
     *
     * @return true：タブレット/false：非タブレット
     */
    public static boolean isTabletInch(final Context ctx) {

        // The test is strictly greater than 6.5, so a 6.5-inch diagonal counts as not a tablet.
        return getInch(ctx) > DECIDE_INCH;
    }

    /**
     * 端末がタブレットかどうかをユーザエージェントで判断する.
     *
     * @param ctx コンテキスト
     *
     * @return true：タブレット/false：非タブレット
     */
    public static boolean isTabletUAgent(final Context ctx) {

        String uaString = getUserAgent(ctx);
        int fjt21idx = uaString.indexOf(TABLET_FJT21);
        int mobileidx = uaString.indexOf(DECIDE_UAGENT);

        boolean tablet = false;
        // A user-agent with no "Mobile" token means tablet; one that contains "Mobile" counts as a
        // tablet only if it also contains FJT21.
        if (mobileidx == -1) {
            // ユーザエージェントにMobileがない場合、タブレットと判断する
            tablet = true;
        } else if (fjt21idx != -1) {
            // FJT21はタブレットと判断する
            tablet = true;
        }
        return tablet;
    }
}
