/*
 * Keeps the sandbox login screen's save-ID checkbox and login ID in the private "SaveLoginInfo"
 * preferences file. Each setter writes one key and commits at once. Before anything is saved, the
 * getters return null and false.
 */
package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sandbox login screen's "save ID" choice and the saved login ID.
 */
public class SaveLoginInfo {

    private static final String KEY_SAVE_LOGIN_ID = "saveLoginId";
    private static final String KEY_SAVE_LOGIN_ID_CHECK = "saveLoginIdCheck";

    private final SharedPreferences pref;

    public SaveLoginInfo(Context context) {
        pref = context.getSharedPreferences("SaveLoginInfo", Context.MODE_PRIVATE);
    }

    public String getSaveLoginId() {
        return pref.getString(KEY_SAVE_LOGIN_ID, null);
    }

    public void setSaveLoginId(String loginId) {
        // commit writes synchronously on the calling thread; on Android, putting a null login ID
        // removes the key.
        pref.edit().putString(KEY_SAVE_LOGIN_ID, loginId).commit();
    }

    public boolean getSaveLoginIdCheck() {
        return pref.getBoolean(KEY_SAVE_LOGIN_ID_CHECK, false);
    }

    public void setSaveLoginIdCheck(boolean check) {
        pref.edit().putBoolean(KEY_SAVE_LOGIN_ID_CHECK, check).commit();
    }
}
