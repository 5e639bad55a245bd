/*
 * Sends the header-data request under the fixed message Layout.getHeader and, when built with the
 * first constructor, reshapes the response before passing it on. That constructor swaps the
 * caller's listener for a wrapper. The wrapper gathers every global-data entry outside a fixed
 * exclusion set into service groups, stores the rebuilt global data on the response, then calls
 * the caller's listener. The second constructor hands its listeners straight to the superclass, so
 * no reshaping happens there.
 */
package com.galratix.app.header.connection;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;
import com.galratix.app.connection.DmmApiError;
import com.galratix.app.connection.DmmListener;
import com.galratix.app.header.entity.connection.GlobalDataFromJsonEntity;
import com.galratix.app.header.entity.connection.NavigatorInfoFromJsonEntity;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDataFromJsonConnection<T> extends ApiConnection<T> {
    /** メッセージ定数 */
    public static final String API_VAL_MESSAGE = "Layout.getHeader";

    /** ドメイン */
    public static final String API_VAL_DOMAIN = "domain";

    /** リクエストURL */
    public static final String API_VAL_REQUEST_URL = "request_url";

    /** ステータス */
    public static final String API_VAL_USER_STATUS = "user_status";

    /** デバイス */
    public static final String API_VAL_DEVICE = "device";

    /** アクセス元 */
    public static final String API_VAL_FROM = "from";

    /**
     * Both constructors register these as the required request parameters; getGlobalData in the
     * header fragment fills all five.
     */
    private static final String[] REQUERYED_PARAM_NAMES = new String[] {API_VAL_DOMAIN,
            API_VAL_REQUEST_URL,
            API_VAL_USER_STATUS,
            API_VAL_DEVICE,
            API_VAL_FROM};

    /** サービスグループに含めない必須キー */
    private static final String[] REQUIRED_LIST = new String[] {
        "header_regist",
        "header_login",
        "header_excange",
        "header_help",
        "top",
        "list"};

    protected static final Class<Object> GlobalDataFromJsonEntity = null;

    public GetDataFromJsonConnection(Context context,
            Map<String, String> params,
            Class<T> entity,
            DmmListener<T> listener) {
        super(context, API_VAL_MESSAGE, params, entity, listener);

        // Errors pass straight through, while successes are reshaped first; the cast below means T
        // must be NavigatorInfoFromJsonEntity on this path.
        DmmListener<T> serviceGroupListener = new DmmListener<T>() {

            @Override
            public void onErrorResponse(DmmApiError error) {
                listener.onErrorResponse(error);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(T response) {
                // レスポンスからサービスグループ情報を抜き出す
                NavigatorInfoFromJsonEntity navInfo = (NavigatorInfoFromJsonEntity)response;
                // The raw global-data map is serialized and parsed back into
                // GlobalDataFromJsonEntity so that Gson binds the known keys onto typed fields.
                Gson gson = new Gson();

                // グローバルデータマップ
                Map<String, T> globalDataMap = navInfo.getData().getGlobalDataMap();

                // グローバルデータin json
                String json = gson.toJson(globalDataMap);

                // グローバルデータ
                GlobalDataFromJsonEntity globalData = gson.fromJson(json, GlobalDataFromJsonEntity.class);

                // グローバルデータ（サービスグループ）マップ
                Map<String, T> gMap = null;
                // 上位データ用
                Map<String, Map<String, T>> keyMap = null;

                List<String> requiredList = Arrays.asList(REQUIRED_LIST);
                gMap = new HashMap<String, T>();
                // Every key not in REQUIRED_LIST counts as a service group; for keys top, list and
                // foo, only foo reaches gMap.
                for (Map.Entry<String, T> obj : globalDataMap.entrySet()) {
                    boolean isServiceGroups = requiredList.contains(obj.getKey());
                    if (!isServiceGroups) {
                        gMap.put(obj.getKey(), obj.getValue());
                    }
                }
                keyMap = new HashMap<String, Map<String, T>>();
                // Wrapping the remaining entries under groups and parsing that JSON gives an
                // entity whose getServiceGroups result is copied onto globalData; its other fields
                // are discarded.
                keyMap.put("groups", gMap);
                String sg = gson.toJson(keyMap);
                GlobalDataFromJsonEntity dataEntity = gson.fromJson(sg, GlobalDataFromJsonEntity.class);
                globalData.setServiceGroups(dataEntity.getServiceGroups());

                // サービスグループ情報をEntityに設定
                navInfo.getData().setGlobalData(globalData);
                listener.onResponse((T)navInfo);
            }

        };
        // Replaces the listener the superclass stored, so responses reach the wrapper rather than
        // the caller's listener directly.
        this.listener = serviceGroupListener;
        this.setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    public GetDataFromJsonConnection(Context context,
            Map<String, String> params,
            Class<T> entity,
            DmmListener<T> listener,
            Response.ErrorListener exceptionListener) {
        super(context, API_VAL_MESSAGE, params, entity, listener, exceptionListener);
        this.setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    @Override
    public Boolean connection() {
        // The third argument is one day in milliseconds (1000 * 60 * 60 * 24 = 86,400,000); both
        // flags are set to true.
        return super.connection(true, true, 1000 * 60 * 60 * 24);
    }
}
