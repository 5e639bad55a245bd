package com.galratix.asdk.core;

import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each task event to the registered listeners. A listener may unregister itself while it is handling an event.
 */
public final class TaskEventDispatcher {

    private final List<TaskEventListener> listeners = new CopyOnWriteArrayList<TaskEventListener>();

    public void registerEventListener(TaskEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(TaskEventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(TaskEvent event) {
        for (TaskEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
