/*
 * Base for API calls: subclasses supply the endpoint, the response type and optionally headers or
 * a body, while this class assembles and sends the HTTP request. execute(Context) starts from
 * getBaseUri, lets buildEndpoint extend it, copies parameters into the query string for GET and
 * DELETE, creates the request through DmmApi, lets prepareRequest and, for entity-carrying
 * requests, preparePostOrPutRequest add to it, signs it last and hands the HttpResponse to
 * getDmmResponse. executeAsync runs the same call on an AsyncTask and reports through a listener.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * DmmApi にリクエスト送信する情報をこのクラスにまとめる.</br> リクエスト情報をこのクラスに追加していき,</br>
 * {@link #execute()} メソッドでリクエストを行う.</br>
 * 非同期にリクエストを行う場合には {@link #executeAsync(DmmRequestEventListener, Context)}
 * を使用する.</br> Listener に委譲して実装する処理は,</br> executeAsync の内部で
 * {@link AsyncTask} にラップされた上で実行される.</br>
 * 
 * @param <T> DmmResponse を継承したレスポンスオブジェクト型.
 */
public abstract class DmmRequest<T extends DmmResponse<?>> {

    /** リクエストを行う DmmApi オブジェクト. */
    private DmmApi api;

    /** リクエストメソッド. */
    private String method = "GET";

    /** JSON に変換するリクエスト情報を保持するコレクション. */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    /** Map を JSON に変換するエンコーダ. */
    private JSON jsonEncoder = new JSON();

    /**
     * リクエストハンドラに DmmApi を使用し,</br> リクエスト情報保持コレクションを初期化してインスタンスを生成する.
     */
    public DmmRequest(final DmmApi api) {
        // Null-valued parameters are left out of the JSON body; the query path skips them on its
        // own.
        jsonEncoder.setSuppressNull(true);
        this.api = api;
    }

    /**
     * サーバへのリクエストを行い,</br> サーバから返却されたレスポンスを解析して DmmResponse を取得する.</br>
     * この処理は同期処理である.</br> この処理はメインスレッドではなく,</br>
     * サブのワーカースレッドで実行することを想定している.
     * 
     * @return 次の処理に必要なサーバからのレスポンス.
     * @throws IOException リクエストに失敗した場合に投げられる例外.
     */
    public T execute() throws IOException {
        return execute(null);
    }

    public T execute(Context context) throws IOException {
        Uri.Builder uri = getBaseUri();
        buildEndpoint(uri);

        // Parameters go into the query only for GET and DELETE, matched case-insensitively; other
        // methods send them through getJson in the body. buildEndpoint has already run, so its
        // path and query come first.
        if (method.equalsIgnoreCase("get") || method.equalsIgnoreCase("delete")) {
            for (Map.Entry<String, Object> set : parameters.entrySet()) {
                if (set.getValue() == null) {
                    continue;
                }
                // Lists are joined with commas, e.g. ["1","2","3"] gives "1,2,3"; an empty list is
                // left out, while other Iterables are added whatever their size.
                if (set.getValue() instanceof List) {
                    List<?> list = (List<?>) set.getValue();
                    if (list.size() > 0) {
                        uri.appendQueryParameter(set.getKey(), Util.join((Iterable<?>) set.getValue(), ","));
                    }
                } else if (set.getValue() instanceof Iterable) {
                    uri.appendQueryParameter(set.getKey(), Util.join((Iterable<?>) set.getValue(), ","));
                } else {
                    // Other values use toString, e.g. the number 10 becomes "10".
                    uri.appendQueryParameter(set.getKey(), set.getValue().toString());
                }
            }
        }

        // アクセスURL確定
        String url = uri.build().toString();
        // リクエスト用のHttpRequestBase生成
        Log.d(method + ":" + url);
        HttpRequestBase request = api.newHttpRequest(method, url);
        prepareRequest(request);
        // Only entity-enclosing request types get a body; the rest skip this step.
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase entRequest =
                    (HttpEntityEnclosingRequestBase) request;
            preparePostOrPutRequest(entRequest);
        }
        // Signing runs after prepareRequest and the body step, so it sees the finished request.
        signRequest(request);
        for (Header h : request.getAllHeaders()) {
            Log.d(" " + h.getName() + " -> " + h.getValue());
        }
        HttpResponse response = api.getHttpClient().execute(request);
        return getDmmResponse(response, context);
    }

    /**
     * 非同期処理による DmmApi サーバへのリクエストを行う.</br> 結果を DmmRequestEventListener を介して返す.</br>
     * 
     * @param callback リクエスト結果を通知するリスナ.
     */
    public void executeAsync(final DmmRequestEventListener<T> callback, final Context context) {

        // executeAsync may be called from any thread; posting to the main looper builds and starts
        // the task on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {

                AsyncTask<Void, Void, T> task =
                        new AsyncTask<Void, Void, T>() {

                            protected void onCancelled() {
                                super.onCancelled();
                            }

                            protected void onPostExecute(T result) {
                                callback.onComplete(result);
                            }

                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            protected void onProgressUpdate(Void... values) {
                                super.onProgressUpdate(values);
                            }

                            @Override
                            protected T doInBackground(Void... params) {
                                T response = null;
                                try {
                                    // onSuccess and onError run here on the worker thread; only
                                    // onComplete runs on the UI thread.
                                    response = DmmRequest.this.execute(context);
                                    if (response.isSuccess()) {
                                        callback.onSuccess(response);
                                    } else {
                                        callback.onError(response);
                                    }
                                } catch (Exception exception) {
                                    // If the listener returns false the exception is rethrown
                                    // unchecked on the worker thread; if it returns true,
                                    // onComplete receives null.
                                    if (!callback.onException(exception)) {
                                        throw new RuntimeException(exception);
                                    }
                                    response = null;
                                }
                                return response;
                            }
                        };
                task.execute();
            }
        });

    }

    /**
     * Default body: the parameters map encoded as JSON, with charset "UTF8" and content type
     * application/json; subclasses that carry data elsewhere override this with an empty step.
     */
    protected void preparePostOrPutRequest(HttpEntityEnclosingRequestBase request) throws UnsupportedEncodingException {
        String json = getJson();
        Log.d(json);
            StringEntity entity = new StringEntity(json, "UTF8");
        entity.setContentType("application/json");
        request.setEntity(entity);
    }

    protected void signRequest(HttpRequestBase request) {
        api.signRequest(request);
    }

    /**
     * ベースとなる設定を行ったUriBuilderを返却する.
     */
    protected Uri.Builder getBaseUri() {
        Uri.Builder uri = new Uri.Builder();
        // Scheme, host and path come from the SDK core's endpoint settings; subclasses override
        // this to target another host or path.
        uri.scheme(DmmSdkCore.getSocialApiEndpoints().getScheme());
        uri.authority(DmmSdkCore.getSocialApiEndpoints().getHost());
        uri.path(DmmSdkCore.getSocialApiEndpoints().getEndpoint());
        return uri;
    }

    /**
     * HttpRequestにヘッダー等を付加する. {@link #execute(Context)}にて送信直前に呼ばれる.
     */
    protected void prepareRequest(HttpRequest request) {
        // none implement.
    }

    /**
     * DmmResponseオブジェクトを生成する.
     * 
     * @param response HttpResponse
     * @param context コンテキスト
     * @return T
     * @throws IOException 例外
     */
    protected abstract T getDmmResponse(HttpResponse response, Context context) throws IOException;

    /**
     * DmmApi サーバのリクエスト URI を組み立てる.</br>
     * 
     * @param uri リクエスト URI 生成用のビルダ.
     */
    protected abstract void buildEndpoint(final Uri.Builder uri);

    protected String getJson() {
        // Uses the null-suppressing encoder, e.g. {a:1, b:null} gives {"a":1}.
        return getJsonEncoder().format(parameters);
    }

    /** リクエストパラメータを保持するコレクションを返す. */
    protected Map<String, Object> getParameters() {
        // Returns the live backing map; subclasses add request fields to it before execute.
        return parameters;
    }

    protected JSON getJsonEncoder() {
        return jsonEncoder;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(final String method) {
        // Any non-null string is accepted, and it decides in execute whether parameters go to the
        // query or the body.
        if (method == null) {
            throw new InvalidParameterException();
        }
        this.method = method;
    }

    /**
     * Package-private so responses in this package can reach the handler that built the request.
     */
    DmmApi getApi() {
        return api;
    }

}
