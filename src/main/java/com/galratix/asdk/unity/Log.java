/*
 * Debug logging for the Unity plugin that writes only when the SDK development mode is "sandbox",
 * and drops messages while the SDK is not initialized.
 */
package com.galratix.asdk.unity;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkNotInitializedException;

final class Log {
    private Log(){}
    static public void d(String msg) {
        try {
            // sandbox以外では出力しない
            if(!DmmSdk.getSettings().getDevelopmentMode().equals("sandbox")) {
                return;
            }
        } catch (DmmSdkNotInitializedException e) {
            return;
        }
        android.util.Log.d("com.galratix.asdk.unity", msg);
    }
}
