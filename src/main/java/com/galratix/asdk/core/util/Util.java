/*
 * Static helpers for the SDK: typed map reads with a fallback, joining values into text,
 * converting between cookie header text and cookie objects, finding a navigation view in a view
 * tree, shortening multi-line text, and checking settings and stored preferences. toRawCookie
 * builds one header line by joining the parts that toSetCookie lists. No state is kept, and the
 * setting checks read DmmSdk.getSettings() on each call.
 */
package com.galratix.asdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.asdk.api.DmmDauTimerTask;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.DateUtils;

public final class Util {
    private Util(){}

    /**
     * The key is looked up as a String whatever TKey is; a missing key or a null value gives
     * defaultValue, and any other value must be a Boolean for the cast.
     */
    public static <TKey> boolean getBoolean(Map<TKey, ?> headerMap, String name, boolean defaultValue) {
        Boolean valueList = (Boolean) headerMap.get(name);
        return valueList != null ? valueList : defaultValue;
    }

    public static <TKey> int getInt(Map<TKey, ?> headerMap, TKey name, int defaultValue) {
        Integer valueList = (Integer) headerMap.get(name);
        return valueList != null ? valueList : defaultValue;
    }

    public static String join(Iterable<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object v: list) {
            // A separator goes in only once the builder already holds text, so ["a", "b"] with ","
            // gives "a,b", but ["", "b"] gives "b".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(v.toString());
        }
        return sb.toString();
    }

    public static Map<CharSequence, BasicClientCookie> parseCookie(String rawCookies) {
        Map<CharSequence, BasicClientCookie> hash = new HashMap<CharSequence, BasicClientCookie>();
        // A null header gives an empty map rather than null.
        if (rawCookies != null) {
            String[] cookies = rawCookies.split(";");
            for (String cookie : cookies) {
                // Splitting at the first "=" only keeps "t=a=b" as name t with value "a=b"; parts
                // with no "=" are dropped, and a repeated name replaces the earlier cookie.
                String[] set = cookie.trim().split("=", 2);
                if (set.length == 2) {
                    String name = set[0].trim();
                    String value = set[1].trim();
                    BasicClientCookie javaCookie = new BasicClientCookie(name, value);
                    hash.put(name, javaCookie);
                }
            }
        }
        return hash;
    }

    /**
     * Pairs follow the map's key order, unescaped and joined by "; ", so {a=1, b=2} gives "a=1;
     * b=2" and an empty map gives an empty string.
     */
    public static String concatCookie(Map<String, String> cookieMap) {
        String[] data = new String[cookieMap.size()];
        int i = 0;
        for (String key : cookieMap.keySet()) {
            data[i] = key + "=" + cookieMap.get(key);
            i++;
        }
        return TextUtils.join("; ", data);
    }

    public static String toRawCookie(Cookie cookie) {
        List<String> data = Util.toSetCookie(cookie);
        return TextUtils.join("; ", data).toString();
    }

    /**
     * name=value always comes first, then Comment, Domain, Path, Expires and Secure in that order,
     * skipping null or empty strings and a null expiry; sid=1 with path "/" and secure set gives
     * ["sid=1", "Path=/", "Secure"], which toRawCookie joins as "sid=1; Path=/; Secure".
     */
    public static List<String> toSetCookie(Cookie cookie) {
        List<String> data = new ArrayList<String>();

        data.add(cookie.getName()+"="+cookie.getValue());
        if (!isEmpty(cookie.getComment())) {
            data.add("Comment="+cookie.getComment());
        }
        if (!isEmpty(cookie.getDomain())) {
            data.add("Domain="+cookie.getDomain());
        }
        if (!isEmpty(cookie.getPath())) {
            data.add("Path="+cookie.getPath());
        }
        if (cookie.getExpiryDate() != null) {
            // The expiry is written in the HTTP date form, in English and GMT.
            data.add("Expires="+DateUtils.formatDate(cookie.getExpiryDate()));
        }
        if (cookie.isSecure()){
            data.add("Secure");
        }
        return data;
    }

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** ビューからDmmNavigationViewを検索して返す。
     * @return 検索した結果、見つかった時のみnavigationView、それ以外はnull */
    public static DmmNavigationView getNavigationView(View view) {
        // Search is depth-first over children in index order, and a match inside a ViewGroup wins
        // over the view itself, so a nested DmmNavigationView is returned instead of the outer
        // one.
        DmmNavigationView navi =
                null;
        if (view instanceof DmmNavigationView) {
            navi = (DmmNavigationView) view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                DmmNavigationView result = Util.getNavigationView(viewGroup.getChildAt(i));
                if (result != null) {
                    navi = result;
                    break;
                }
            }
        }

        return navi;
    }


    /**
     * ViewのsetTextで設定するメッセージを指定lineで省略する。
     * View#getLineCountは、別の変更が加わった時に、lineCountがリセットされるので
     * getLineCountが正しく使用できる状態の時に、この関数を使用する。
     * @param view setTextを行うTextView
     * @param line 省略する行
     * @param truncateAt Ellipsizeする位置
     * @return 省略した文字列のCharSequence
     */
    public static CharSequence multilineEllipsize(TextView view, int line, TextUtils.TruncateAt truncateAt) {
        CharSequence text = null;
        if (line >= view.getLineCount()) {
            text = view.getText();
        } else {
            float width = 0;
            for (int i = 0; i < line; i ++) {
                width += view.getLayout().getLineMax(i);
            }
            text = TextUtils.ellipsize(view.getText(), view.getPaint(), width, truncateAt);
        }
        return text;
    }

    public static boolean isProductionRelease() {
        return "prod".equals(DmmSdk.getSettings().getEnvironment())
                && ("release".equals(DmmSdk.getSettings().getDevelopmentMode()) || "guest_release".equals(DmmSdk.getSettings().getDevelopmentMode()));
    }

    /**
     * DAUリクエストの最終送信時刻が保存されていなければ初回起動とみなす。
     */
    public static boolean isFirstBoot(Context context) {
        // Both names derive from the DmmDauTimerTask class name and must match what that task
        // stores; only the key's presence counts, not its value.
        String prefName  = DmmDauTimerTask.class.getName() + "_pref";
        String keyName = DmmDauTimerTask.class.getName() + "_pref_key_last_request_time_millis";
        SharedPreferences pref  = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return !pref.contains(keyName);
    }

}
