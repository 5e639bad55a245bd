package com.galratix.asdk.core.sandbox.login;

/**
 * Receives the sandbox login API's answer.
 *
 * @param <T> response type
 */
public interface DmmListener<T> {

    void onResponse(T response);

    void onErrorResponse(DmmApiError error);
}
