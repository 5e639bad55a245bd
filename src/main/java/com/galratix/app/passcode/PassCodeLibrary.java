/*
 * Wraps a private SharedPreferences file that holds three passcode-lock flags, and keeps one more
 * flag only in memory. Each setter commits at once, so a value written just before an activity
 * finishes is already stored when another instance reads it. A new instance starts with the
 * in-memory flag false, and that flag is never read from or written to the preferences.
 */
package com.galratix.app.passcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * パスコードライブラリ
 *
 */
public class PassCodeLibrary {

    private static final String PREF_NM = "PASS CODE LOCK";
    private static final String USE_KEY = "UsePassLock";
    private static final String RELEASE_KEY = "ReleasePassLock";
    private static final String APP_RELEASE_KEY = "AppReleasePassLock";

    private SharedPreferences passCodePref;
    /**
     * Held only by this instance and lost when it is discarded.
     */
    private boolean isPasscodeConfigured;

    /**
     * コンストラクタ
     *
     * @param context
     *            コンテキスト
     */
    public PassCodeLibrary(Context context) {
        this.passCodePref = context.getSharedPreferences(PREF_NM,
                Context.MODE_PRIVATE);
    }

    /**
     * パスコード利用フラグ保存
     *
     * @param value
     *            フラグ値（0:非利用、1:利用）
     */
    public void setUsePassLock(int value) {
        // commit writes synchronously on the calling thread.
        this.passCodePref.edit().putInt(USE_KEY, value).commit();
    }

    /**
     * パスコード利用フラグ取得
     *
     * @return フラグ値（0:非利用、1:利用）
     */
    public int getUsePassLock() {
        // Reads 0 when the key has never been written.
        return this.passCodePref.getInt(USE_KEY, 0);
    }

    /**
     * パスコードのロック解除フラグ保存
     *
     * @param value
     *            フラグ値（false:ロック、true:解除）
     */
    public void setReleasePassLock(boolean value) {
        this.passCodePref.edit().putBoolean(RELEASE_KEY, value).commit();
    }

    /**
     * パスコードのロック解除フラグ取得
     *
     * @return フラグ値（false:ロック、true:解除）
     */
    public boolean isReleasePassLock() {
        return this.passCodePref.getBoolean(RELEASE_KEY, false);
    }

    /**
     * アプリ復帰後のロック解除フラグ保存
     *
     * @param value
     *            フラグ値（false:ロック、true:解除）
     */
    public void setAppReleaseLock(boolean value) {
        this.passCodePref.edit().putBoolean(APP_RELEASE_KEY, value).commit();
    }

    /**
     * アプリ復帰後のロック解除フラグ取得
     *
     * @return フラグ値（false:ロック、true:解除）
     */
    public boolean isAppReleaseLock() {
        // Defaults to true, unlike the other two flags, so a device that never stored this key
        // reads as unlocked after returning to the app.
        return this.passCodePref.getBoolean(APP_RELEASE_KEY, true);
    }

    /**
     * メモリ上のパスコード設定フラグを保存する
     */
    public void setPasscodeConfigured(boolean isFlag) {
        this.isPasscodeConfigured = isFlag;
    }

    /**
     * メモリ上のパスコード設定フラグを取得する
     */
    public boolean isPasscodeConfigured() {
        return this.isPasscodeConfigured;
    }

}
