/*
 * Sends one named API call through Volley and routes the answer to a DmmListener. connection()
 * first checks the required parameters and then queues a request. On the main thread, deliver
 * passes an answer with a true "event" to onResponse as responseClass, and any other answer to
 * onErrorResponse as a DmmApiError. Network and parse failures go to the optional
 * Response.ErrorListener instead. Every instance shares one static RequestQueue, which is rebuilt
 * only when the application context changes.
 */
package com.galratix.app.connection;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.galratix.app.common.DmmCommonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * API コネクションの基底クラス<br />
 * API名(message)、appid、パラメータの JSON、その HMAC-SHA256 (authkey) を Volley で POST し、
 * 応答 {"event", "data", "error"} を戻り値受け取り用クラスに読み込む。
 *
 * @param <T> 戻り値受け取り用クラス
 */
public class ApiConnection<T> {

    /** APIエンドポイント */
    private static final String END_POINT = "http://www.service.example/service/-/json/=/method=SmartphoneApp";
    /** HMACシグネチャ生成に利用するキー */
    private static final String AUTH_KEY = "YOUR_AUTH_KEY";
    /** HMACシグネチャ生成に利用するアルゴリズム名 */
    private static final String AUTH_METHOD = "HmacSHA256";
    /** API投げるときのappidパラメータ */
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * One shared Gson encodes the parameters and decodes the responses.
     */
    private static final Gson GSON = new Gson();

    /**
     * The shared queue and the application context it was built from; both are read and written
     * only inside the synchronized getRequestQueue.
     */
    private static RequestQueue requestQueue;
    private static Context requestQueueContext;

    private final Context context;
    private final String apiMethod;
    private final Map<String, String> params;
    private final Class<T> responseClass;
    private final Response.ErrorListener errorListener;
    /**
     * Empty by default, so connection checks no parameter unless setRequiredParamNames is called
     * first.
     */
    private String[] requiredParamNames = new String[0];

    /** 応答を受け取るリスナ */
    protected DmmListener<T> listener;

    public ApiConnection(Context context, String apiMethod, Map<String, String> params, Class<T> responseClass,
            DmmListener<T> listener) {
        this(context, apiMethod, params, responseClass, listener, null);
    }

    public ApiConnection(Context context, String apiMethod, Map<String, String> params, Class<T> responseClass,
            DmmListener<T> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.apiMethod = apiMethod;
        this.params = params;
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * 必須パラメータ名を設定する. ひとつでも空なら送信しない.
     */
    public void setRequiredParamNames(String[] requiredParamNames) {
        this.requiredParamNames = requiredParamNames;
    }

    public Boolean connection() {
        return connection(false);
    }

    /**
     * @param shouldCache 応答を Volley のキャッシュに残すか(有効期限は応答ヘッダに従う)
     */
    public Boolean connection(boolean shouldCache) {
        return connection(shouldCache, false, 0);
    }

    /**
     * API を送信する.
     *
     * @param shouldCache 応答を Volley のキャッシュに残すか
     * @param forceCache 応答ヘッダによらず cacheTime の間キャッシュを使うか
     * @param cacheTime キャッシュの有効期間(ミリ秒)
     * @return 送信した場合 true, 必須パラメータが足りない場合 false
     */
    public Boolean connection(boolean shouldCache, final boolean forceCache, final int cacheTime) {
        // A name counts as missing when params lacks it or maps it to null or ""; e.g. required
        // {"id"} with params {"id": ""} returns false and queues nothing.
        for (String name : requiredParamNames) {
            if (DmmCommonUtil.isEmpty(params.get(name))) {
                return false;
            }
        }
        // The anonymous request captures forceCache and cacheTime, which is why those parameters
        // are final.
        Request<JsonObject> request = new Request<JsonObject>(Request.Method.POST, END_POINT, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the form reflects the params map
                // as it is at that moment.
                return form();
            }

            @Override
            public String getCacheKey() {
                // Every call goes to the same URL, so the key adds the API method and the
                // parameters to keep different calls from sharing a cached answer.
                return cacheKey();
            }

            @Override
            protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
                // Starts from the lifetime the response headers allow; this can be null when the
                // headers forbid caching.
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                // With forceCache and a cacheTime of 60000, an answer received at time t stays
                // fresh until t+60000 ms whatever the headers say.
                if (forceCache) {
                    if (entry == null) {
                        entry = new Cache.Entry();
                    }
                    entry.data = response.data;
                    entry.responseHeaders = response.headers;
                    entry.ttl = System.currentTimeMillis() + cacheTime;
                    // Setting softTtl equal to ttl means the cached answer is served without a
                    // background refresh until it expires.
                    entry.softTtl = entry.ttl;
                }
                try {
                    // The body is always decoded as UTF-8. A body that is not valid JSON, or not a
                    // JSON object, becomes a ParseError.
                    String json = new String(response.data, StandardCharsets.UTF_8);
                    return Response.success(JsonParser.parseString(json).getAsJsonObject(), entry);
                } catch (RuntimeException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JsonObject response) {
                deliver(response);
            }
        };
        // Volley caches requests by default, so the flag is set explicitly here either way.
        request.setShouldCache(shouldCache);
        // add returns at once, and the answer arrives later through deliverResponse.
        getRequestQueue(context).add(request);
        return true;
    }

    /**
     * この API の Volley キャッシュを消す.
     */
    public void clearCache() {
        getRequestQueue(context).getCache().remove(cacheKey());
    }

    private void deliver(JsonObject response) {
        // A missing "event" counts as an error in the same way as a false one.
        if (response.has("event") && response.get("event").getAsBoolean()) {
            listener.onResponse(GSON.fromJson(response, responseClass));
        } else {
            // The URL is taken from data.url only when data is an object that has it, and
            // otherwise stays empty. The code falls back to 0 when "error" is absent.
            String url = "";
            JsonElement data = response.get("data");
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("url")) {
                url = data.getAsJsonObject().get("url").getAsString();
            }
            int code = response.has("error") ? response.get("error").getAsInt() : 0;
            listener.onErrorResponse(new DmmApiError(code, url));
        }
    }

    private Map<String, String> form() {
        // The TreeMap sorts the keys, so the same parameters always give the same JSON, and
        // therefore the same authkey and cache key; e.g. {b=2, a=1} becomes {"a":"1","b":"2"}.
        String json = GSON.toJson(new TreeMap<String, String>(params));
        Map<String, String> form = new HashMap<String, String>();
        form.put("message", apiMethod);
        form.put("appid", APP_ID);
        form.put("params", json);
        // The HMAC is computed over the exact string sent as "params", so both must come from the
        // same json value.
        form.put("authkey", authKey(json));
        return form;
    }

    private String cacheKey() {
        return END_POINT + "#" + apiMethod + "#" + GSON.toJson(new TreeMap<String, String>(params));
    }

    /**
     * パラメータの HMAC-SHA256 を16進文字列で返す.
     */
    private static String authKey(String params) {
        try {
            // A Mac keeps state between init and doFinal, so this static method makes a new one on
            // every call.
            Mac mac = Mac.getInstance(AUTH_METHOD);
            mac.init(new SecretKeySpec(AUTH_KEY.getBytes(StandardCharsets.UTF_8), AUTH_METHOD));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(params.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff turns the signed byte into 0–255, and %02x pads it to two digits; e.g.
                // -1 gives "ff" and 10 gives "0a", so the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Only reached when the platform lacks the algorithm or rejects the key, so the
            // exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * The application's one request queue, for the API and for images.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts lets any Activity or Service get the same queue. A
        // different application context replaces the queue.
        if (requestQueue == null || requestQueueContext != app) {
            requestQueue = Volley.newRequestQueue(app);
            requestQueueContext = app;
        }
        return requestQueue;
    }
}
