package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the current activity and keeps,
 * in order, each message the Java side sends to the game, so that a run or a test can read what the game would have
 * received.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message sent to the game: {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[] { gameObject, method, message });
        }
    }
}
