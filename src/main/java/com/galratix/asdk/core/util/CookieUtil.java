package com.galratix.asdk.core.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The web view pages' cookies, on the portal's domain.
 */
public final class CookieUtil {

    /** The domain the SDK's web pages share. */
    private static final String COOKIE_DOMAIN = "portal.example";

    private CookieUtil() {
    }

    /**
     * Removes every cookie.
     */
    public static void resetCookie(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void setCookie(Context context, String name, String value) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie("http://" + COOKIE_DOMAIN, name + "=" + value + "; domain=." + COOKIE_DOMAIN + "; path=/");
        manager.flush();
    }
}
