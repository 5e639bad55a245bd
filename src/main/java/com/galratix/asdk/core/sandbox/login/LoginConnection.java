/*
 * Sends the Auth.Login call through the app library's ApiConnection. An adapter passes responses
 * through unchanged and rewraps each library error as the sandbox DmmApiError with the same code
 * and URL. The Volley error listener goes to the superclass as it is.
 */
package com.galratix.asdk.core.sandbox.login;

import android.content.Context;

import com.android.volley.Response;
import com.galratix.app.connection.ApiConnection;

import java.util.Map;

/**
 * The sandbox login API (Auth.Login): login ID and password give the account's unique id, secure id and grade.
 *
 * @param <T> response type
 */
public class LoginConnection<T> extends ApiConnection<T> {

    public static final String API_VAL_MESSAGE = "Auth.Login";

    private static final String[] REQUIRED_PARAM_NAMES = { "loginId", "password" };

    public LoginConnection(Context context, Map<String, String> params, Class<T> responseClass,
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
        // Declares loginId and password as the parameter names the call requires.
        setRequiredParamNames(REQUIRED_PARAM_NAMES);
    }
}
