/*
 * Drives a passcode screen through the activity lifecycle using three values held by
 * PassCodeLibrary: usePassLock (1 means enabled), appReleaseLock and releasePassLock.
 * initAppPasscodeLock sets the two flags. passLockBackground re-arms releasePassLock when the
 * process is no longer foreground. passLockForeground and passcodeLockStart launch
 * PassCodeActivity when all three values call for it, and passcodeActivityResult releases the lock
 * after a successful entry. The request code of the latest launch attempt is kept in a static
 * field shared by every caller.
 */
package com.galratix.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import com.galratix.app.passcode.PassCodeLibrary;
import com.galratix.app.passcode.activity.PassCodeActivity;

import java.util.List;

/**
 * パスコードロックユーティリティ.
 *
 */
public final class PasscodeLockUtil {

    /**
     * コンストラクタ.
     *
     * インスタンス化させないようにprivate化するただそれだけだ
     */
    private PasscodeLockUtil() {
    }

    /**
     * パスコードアクティビティリクエストコード.
     */
    private static int REQUESTCODE = 0;


    /**
     * パスコードの初期設定をします(onCreate時に呼び出してください).
     *
     * @param context コンテキスト
     */
    @SuppressWarnings("deprecation")
    public static void initAppPasscodeLock(final Context context) {
        PassCodeLibrary lib = new PassCodeLibrary(context);

        // With the lock enabled, appReleaseLock false and releasePassLock true make
        // isPasscodeLockStart true, so the first passLockForeground after startup shows the
        // passcode; with the lock off, the flags are set the opposite way.
        if (lib.getUsePassLock() == 1) { // パスコードロックON
            lib.setAppReleaseLock(false);
            lib.setReleasePassLock(true);

        } else { // パスコードロックOFF
            lib.setAppReleaseLock(true);
            lib.setReleasePassLock(false);
        }
    }

    /**
     * パスコードの実行を判定し、フォアグラウンド時はパスコードを表示します(onResume時に呼び出してください).
     *
     * @param activity   アクティビティ
     * @param cancelMsg  キャンセルメッセージ
     * @param requestCode リクエストコード
     */
    public static void passLockForeground(final Activity activity, final String cancelMsg, final int requestCode) {

        // The application context is passed so that its package name can be matched against the
        // running process names.
        if (isForeground(activity.getApplicationContext())) {
            passcodeLockStart(activity, cancelMsg, requestCode);
        }
    }

    /**
     * パスコードロックの有効解除をします(onBackPressed,onUserLeaveHint時に呼び出してください).
     *
     * @param context コンテキスト
     */
    public static void passLockBackground(final Context context) {

        if (isBackground(context)) {
            PassCodeLibrary lib = new PassCodeLibrary(context);
            // Re-arming happens only while the lock is enabled and the app is not yet released, so
            // after a successful entry (appReleaseLock true) leaving the app does not re-arm it.
            if (lib.getUsePassLock() == 1 && (!lib.isAppReleaseLock())) {
                lib.setReleasePassLock(true);
            }
        }
    }

    /**
     * バックグラウンドかどうかを判定します.
     *
     * @param context コンテキスト
     *
     * @return true：バックグラウンド/false：フォアグラウンド
     */
    private static boolean isBackground(final Context context) {
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

        //実行中のアプリプロセスの情報を取得.
        @SuppressWarnings("deprecation")
        List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // Any process named after the package with importance visible, background or perceptible
        // sets the result to true; foreground, service and other levels leave it false.
        for (RunningAppProcessInfo info : processInfoList) {
            if (info.processName.equals(context.getPackageName())) {
                //自分のアプリのプロセスならバックグランドでサービス起動か確認.
                if (info.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || info.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                    isBackground = true;
                }
            }
        }
        return isBackground;
    }

    /**
     * フォアグラウンドかどうかを判定します.
     *
     * @param context コンテキスト
     *
     * @return true：フォアグラウンド/false：バックグラウンド
     */
    private static boolean isForeground(final Context context) {
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

        //実行中のアプリプロセスの情報を取得.
        @SuppressWarnings("deprecation")
        List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : processInfoList) {
            if (info.processName.equals(context.getPackageName())) {
                //自分のアプリのプロセスならフォアグランドなのか確認.
                if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                }
            }
        }
        return isForeground;
    }

    /**
     * パスコード設定をチェックします.
     *
     * @param context コンテキスト
     *
     * @return true：パスコード有り/false：パスコード無し
     */
    public static boolean isPasscodeLockStart(final Context context) {
        boolean isPasscodeLockStart = false;
        PassCodeLibrary lib = new PassCodeLibrary(context);
        // All three conditions must hold: the lock is enabled, the app is not released, and the
        // release flag is armed.
        if (lib.getUsePassLock() == 1 && (!lib.isAppReleaseLock()) && lib.isReleasePassLock()) {
            isPasscodeLockStart = true;
        }
        return isPasscodeLockStart;
    }

    /**
     * パスコード入力結果をチェックします.
     *
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @return true：パスコードOKボタン/false：パスコードキャンセルボタン
     */
    public static boolean isPasscodeLockResult(final int requestCode, final int resultCode) {
        boolean isPasscodeLockStart = false;

        // Matching against the static code means only the result for the most recent
        // passcodeLockStart call is accepted; before any call the stored code is 0.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            isPasscodeLockStart = true;
        }
        return isPasscodeLockStart;
    }

    /**
     * パスコードを表示する.
     *
     * @param activity   アクティビティ
     * @param cancelMsg  キャンセルメッセージ
     * @param requestCode リクエストコード
     */
    public static void passcodeLockStart(final Activity activity, final String cancelMsg, final int requestCode) {
        // The code is stored before the lock check, so it changes even when no passcode screen is
        // launched.
        REQUESTCODE = requestCode;

        if (isPasscodeLockStart(activity.getApplicationContext())) { // パスコードロックONの場合

            Intent passCodeIntent = new Intent(activity.getApplicationContext(), PassCodeActivity.class);
            // The cancel text travels under the extra key "passcodeCancelMsg".
            passCodeIntent.putExtra("passcodeCancelMsg", cancelMsg); // キャンセルメッセージ
            activity.startActivityForResult(passCodeIntent, requestCode); //startActivityForResult

        }
    }

    /**
     * パスコード結果からロック状態を更新する.
     *
     * @param context コンテキスト
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     */
    public static void passcodeActivityResult(final Context context, final int requestCode, final int resultCode) {

        // On success appReleaseLock becomes true, so isPasscodeLockStart stays false and
        // passLockBackground stops re-arming until appReleaseLock is set false again; within this
        // class only initAppPasscodeLock does that.
        if (isPasscodeLockResult(requestCode, resultCode)) { // パスコードOKボタンの場合
            PassCodeLibrary passCodeLibrary = new PassCodeLibrary(context);
            passCodeLibrary.setAppReleaseLock(true); //ロック解除OFF(解除)に設定
            passCodeLibrary.setReleasePassLock(false); //ロック有効解除OFFに設定
        }
    }
}
