/*
 * Sends the Netgame.GetHomeInfo call through ApiConnection. An adapter passes responses through
 * unchanged and rewraps each library error as the store DmmApiError with the same code and URL.
 * The Volley error listener goes to the superclass as it is.
 */
package com.galratix.asdk.core.store;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;

import java.util.Map;

/**
 * The store's home info API (Netgame.GetHomeInfo, is_adult "1" or "0"): the recommended free games.
 *
 * @param <T> response type
 */
public class GetHomeInfoConnection<T> extends ApiConnection<T> {

    public static final String API_VAL_MESSAGE = "Netgame.GetHomeInfo";

    private static final String[] REQUIRED_PARAM_NAMES = { "is_adult" };

    public GetHomeInfoConnection(Context context, Map<String, String> params, Class<T> responseClass,
            final DmmListener<T> listener, Response.ErrorListener errorListener) {
        // The adapter calls the captured listener without a null check, so callers must pass a
        // non-null listener.
        super(context, API_VAL_MESSAGE, params, responseClass, new com.galratix.app.connection.DmmListener<T>() {
            @Override
            public void onResponse(T response) {
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(com.galratix.app.connection.DmmApiError error) {
                listener.onErrorResponse(new DmmApiError(error));
            }
        }, errorListener);
        // is_adult is the only name in the required list.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
