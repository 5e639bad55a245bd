package com.galratix.app.connection;

/**
 * API の結果を受け取るリスナ
 *
 * @param <T> 戻り値受け取り用クラス
 */
public interface DmmListener<T> {

    /**
     * event が true の応答を受け取る.
     */
    public void onResponse(T response);

    /**
     * event が false の応答を受け取る.
     */
    public void onErrorResponse(DmmApiError error);

}
