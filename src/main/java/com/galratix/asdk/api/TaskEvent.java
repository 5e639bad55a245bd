package com.galratix.asdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of an SDK screen: its class type (which screen), its event type (257 open, 258 done, 259 cancel, 260
 * error, 261 close) and its parameters ("__ACTIVITY", "__EXCEPTION", "__RESULT").
 */
public class TaskEvent {

    private final int classType;

    private final int eventType;

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public TaskEvent(int classType, int eventType) {
        this.classType = classType;
        this.eventType = eventType;
    }

    public int getClassType() {
        return classType;
    }

    public int getEventType() {
        return eventType;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
