package com.galratix.app.authmanager.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmListener;

import java.util.Map;

/**
 * ログイン状態取得用コネクションクラス
 *
 * @param <T> 戻り値受け取り用クラス
 */
public class AuthIsLoginConnection<T> extends ApiConnection<T> {

    /** 必須パラメータ名 */
    private static final String[] REQUERYED_PARAM_NAMES = {AuthIsLoginConnection.API_KEY_EXPLOITID};

    /** メッセージ */
    public static final String API_VAL_MESSAGE = "Auth.IsLogin";

    /** exploitIdのキー */
    public static final String API_KEY_EXPLOITID = "exploit_id";

    /** アプリから送るAPI名のキー */
    public static final String API_KEY_MESSAGE = "message";

    /**
     * ログイン状態取得用コンストラクタ<br />
     * 
     * @param context Context
     * @param parameters パラメータMap
     * @param responseClazz 戻り値を受け取るクラスのclassオブジェクト
     * @param dmmListener コールバック
     */
    public AuthIsLoginConnection(Context context, Map<String, String> parameters,
            Class<T> responseClazz, DmmListener<T> dmmListener) {
        // Sends under the API name "Auth.IsLogin". exploit_id is not added here, so it must
        // already be in parameters.
        super(context, API_VAL_MESSAGE, parameters, responseClazz, dmmListener);
        // The required-name array reads API_KEY_EXPLOITID, which is declared after it. This works
        // only while that key is a compile-time String constant; otherwise the array would hold
        // null.
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    /**
     * ログイン状態取得用コンストラクタ<br />
     * 
     * @param context Context
     * @param parameters パラメータMap
     * @param responseClazz 戻り値を受け取るクラスのclassオブジェクト
     * @param dmmListener コールバック
     * @param errorListener Error用のコールバック
     */
    public AuthIsLoginConnection(Context context, Map<String, String> parameters,
            Class<T> responseClazz, DmmListener<T> dmmListener, Response.ErrorListener errorListener) {
        // Mirrors the constructor above, adding an error callback.
        super(context, API_VAL_MESSAGE, parameters, responseClazz, dmmListener, errorListener);
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }
}
