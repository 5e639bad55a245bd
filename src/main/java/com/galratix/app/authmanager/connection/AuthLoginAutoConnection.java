/*
 * Builds a request for the "Auth.LoginAuto" API message and hands it to ApiConnection along with
 * the caller's parameter map, response class and listener. Both constructors then register four
 * required keys: the auto-login token, login kind, user agent and Accept-Language.
 * HTTP_ACCEPT_LANG and USER_AGENT are offered as values for the last two, but this class never
 * inserts them, so the caller must put them in the map.
 */
package com.galratix.app.authmanager.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * 自動ログイン用コネクションクラス
 *
 * @param <T> 戻り値受け取り用クラス
 */
public class AuthLoginAutoConnection<T> extends ApiConnection<T> {
    /** 必須パラメータ名 */
    private static final String[] REQUERYED_PARAM_NAMES = {AuthLoginAutoConnection.API_KEY_APP_LOGIN_TOKEN,
        AuthLoginAutoConnection.API_KEY_LOGIN_KIND, AuthLoginAutoConnection.API_KEY_USER_AGENT,
        AuthLoginAutoConnection.API_KEY_HTTP_ACCEPT_LANGUAGE};

    /** Accept-Languageの値 */
    public static final String HTTP_ACCEPT_LANG = "ja";

    /** ユーザーエージェントの値 */
    public static final String USER_AGENT = "PORTALAPP";

    /** 自動ログインAPIのメッセージ */
    public static final String API_VAL_MESSAGE = "Auth.LoginAuto";

    /** 自動ログイン用指定トークンのキー */
    public static final String API_KEY_APP_LOGIN_TOKEN = "autoLoginAppToken";

    /** ログイン区分のキー */
    public static final String API_KEY_LOGIN_KIND = "loginKind";

    /** ユーザーエージェントのキー */
    public static final String API_KEY_USER_AGENT = "userAgent";

    /** Accept-Languageのキー */
    public static final String API_KEY_HTTP_ACCEPT_LANGUAGE = "httpAcceptLanguage";

    /** アプリから送るAPI名のキー */
    public static final String API_KEY_MESSAGE = "message";

    /**
     * 自動ログイン用コンストラクタ<br />
     *
     * @param context Context
     * @param parameters パラメータMap
     * @param responseClazz 戻り値を受け取るクラスのclassオブジェクト
     * @param dmmListener コールバック
     */
    public AuthLoginAutoConnection(Context context, Map<String, String> parameters,
            Class<T> responseClazz, DmmListener<T> dmmListener) {
        // The fixed message constant selects which API is called, while the caller's map carries
        // only the request parameters.
        super(context, API_VAL_MESSAGE, parameters, responseClazz, dmmListener);
        // The required names are set only after super() returns, since Java requires the
        // superclass constructor to run first.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    /**
     * 自動ログイン用コンストラクタ<br />
     *
     * @param context Context
     * @param parameters パラメータMap
     * @param responseClazz 戻り値を受け取るクラスのclassオブジェクト
     * @param dmmListener コールバック
     * @param errorListener Error用のコールバック
     */
    public AuthLoginAutoConnection(Context context, Map<String, String> parameters,
            Class<T> responseClazz, DmmListener<T> dmmListener, Response.ErrorListener errorListener) {
        // Builds the same request as the four-argument constructor, but also passes the caller's
        // error callback to the superclass.
        super(context, API_VAL_MESSAGE, parameters, responseClazz, dmmListener, errorListener);
        // Repeats the registration so both constructors require the same four keys; without it,
        // requests built this way would have no required keys.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }
}
