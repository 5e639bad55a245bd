package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): an empty view where the game would
 * render, the current activity, and, kept in order, each message the Java side sends to the game, so that a run or a
 * test can read what the game would have received.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Each message sent to the game: {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[] { gameObject, method, message });
        }
    }
}
