package com.galratix.asdk.api;

/**
 * Receives the task events registered with {@link DmmSdk#registerTaskEventListener(TaskEventListener)}.
 */
public interface TaskEventListener {

    void onEvent(TaskEvent event);
}
