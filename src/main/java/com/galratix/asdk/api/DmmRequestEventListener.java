package com.galratix.asdk.api;

/**
 * Receives the result of {@link DmmRequest#executeAsync(DmmRequestEventListener, android.content.Context)}:
 * onSuccess or onError on the worker thread, then onComplete on the main thread.
 *
 * @param <T> response type
 */
public abstract class DmmRequestEventListener<T extends DmmResponse<?>> {

    /** The server answered with a 2xx status. */
    public abstract void onSuccess(T response);

    /** The server answered with another status. */
    public abstract void onError(T response);

    /**
     * The request failed with an exception.
     *
     * @return true when handled; false lets the exception end the task
     */
    public boolean onException(Exception e) {
        return false;
    }

    /** Called on the main thread with the response, or null after a handled exception. */
    public void onComplete(T response) {
    }
}
