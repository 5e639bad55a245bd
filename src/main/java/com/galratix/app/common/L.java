/*
 * Verbose logging under one fixed tag that runs only in debug builds; String.valueOf turns a null
 * message into the text "null".
 */
package com.galratix.app.common;

import android.util.Log;

/**
 * デバッグビルドでだけ出すログ
 */
public final class L {

    private static final String TAG = "com.galratix.app";

    private L() {
    }

    public static void v(String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
