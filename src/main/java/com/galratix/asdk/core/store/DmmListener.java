package com.galratix.asdk.core.store;

/**
 * Receives the home info API's answer.
 *
 * @param <T> response type
 */
public interface DmmListener<T> {

    void onResponse(T response);

    void onErrorResponse(DmmApiError error);
}
