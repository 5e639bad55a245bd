/*
 * Stores the logged-in user's unique ID and secure ID in a private SharedPreferences file, named
 * "UserInfo" unless a subclass passes another name, so separate instances on the same file see the
 * same values.
 */
package com.galratix.app.auth.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存されたログイン情報
 */
public class UserInfo {

    private static final String KEY_UNIQUE_ID = "uniqueId";
    private static final String KEY_SECURE_ID = "secureId";

    private final SharedPreferences pref;

    public UserInfo(Context context) {
        this(context, "UserInfo");
    }

    /**
     * A subclass passing its own file name keeps its values apart from the default "UserInfo"
     * file.
     */
    protected UserInfo(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * @return ユニークID. ログインしていない場合は空文字
     */
    public String getUniqueId() {
        // Returns an empty string, never null, when nothing was saved or after clearUserInfo;
        // getSecureId behaves the same way.
        return pref.getString(KEY_UNIQUE_ID, "");
    }

    public void setUniqueId(String uniqueId) {
        // commit() writes synchronously on the calling thread, so a read straight after this
        // returns the new value.
        pref.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
    }

    public String getSecureId() {
        return pref.getString(KEY_SECURE_ID, "");
    }

    public void setSecureId(String secureId) {
        pref.edit().putString(KEY_SECURE_ID, secureId).commit();
    }

    public void clearUserInfo() {
        // Removes every key in this preference file, not only the two IDs.
        pref.edit().clear().commit();
    }
}
