package com.galratix.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 存在しているアプリを取得.
 *
 */
public final class PackageUtil {

    /**
     * コンストラクタ.
     *
     * インスタンス化させないようにprivate化するただそれだけだ
     */
    private PackageUtil() {
    }

    /**
     * 指定したアプリが存在するかを確認します.
     *
     * @param context コンテキスト
     * @param packageName パッケージ名
     *
     * @return true：存在/false：未存在
     */
    public static boolean isExistsPackage(final Context context, final String packageName) {
        ApplicationInfo info = getPackageInfo(context, packageName);
        return info != null;
    }

    /**
     * アプリの情報が取得する.
     *
     * @param context コンテキスト
     * @param packageName パッケージ名
     *
     * @return アプリ情報
     */
    public static ApplicationInfo getPackageInfo(final Context context, final String packageName) {

        // パッケージマネージャ
        PackageManager pm = context.getPackageManager();

        // アプリの情報取得
        ApplicationInfo info = null;
        try {
            // A package that is not found gives null rather than an exception.
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // 見つからない場合はnullを返す
        }

        // アプリの情報を返却
        return info;
    }

    /**
     * 指定したアプリをアンインストールします.
     *
     * @param context コンテキスト
     * @param packageName パッケージ名
     *
     * @return true：アンインストールを実行/false：存在しないのでアンインストールできない
     */
    public static boolean uninstallPackate(final Context context, final String packageName) {

        // パッケージが存在する場合のみ、アンインストール処理を行う
        boolean result = false;
        // Returns true once the system uninstall screen has been started, not when the uninstall
        // has finished.
        if (isExistsPackage(context, packageName)) {

            // アンインストール実行
            Uri uri = Uri.fromParts("package", packageName, null);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * 2つの引数のバージョンをチェックします.
     * まず、引数1、引数2の大きさを調べます.
     * 引数2→引数1の場合は、引数1の値が大きいバージョンとして 1を返します.
     * 引数2←引数1の場合は、引数2の値が大きいバージョンとして-1を返します.
     * 引数2＝引数1の場合は、0を返します.
     *
     * @param version1 バージョン1
     * @param version2 バージョン2
     *
     * @return バージョン
     */
    public static int compareVersion(final int version1, final int version2) {

        int result = 0;

        // Compares without subtracting, so large version codes cannot overflow.
        if (version2 > version1) {
            result = -1;
        } else if (version2 < version1) {
            result = 1;
        }

        return result;
    }

    /**
     * アプリのバージョンを取得します.
     *
     * @param pm パッケージマネージャ
     * @param packageName パッケージ名
     *
     * @return アプリバージョン
     */
    public static int getCurrentVersionCode(final PackageManager pm, final String packageName) {
        // -1 marks a failed lookup, for example when the package is not installed.
        int versionCode = -1;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // バージョン取得失敗
            // 例外処理はなし
        }
        return versionCode;
    }

    /**
     * アプリのバージョンを取得します.
     *
     * @param pm パッケージマネージャ
     * @param packageName パッケージ名
     *
     * @return アプリバージョン
     */
    public static String getCurrentVersionName(final PackageManager pm, final String packageName) {
        // Null when the lookup fails or the package has no version name.
        String versionName = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            // バージョン取得失敗
            // 例外処理はなし
        }
        return versionName;
    }

    /**
     * アップデートが必要かどうかを判定します.
     *
     * @param pm パッケージマネージャ
     * @param packageName パッケージ名
     * @param newVersion 最新のバージョンコード
     *
     * @return true：アップデートあり/false：アップデートなしor取得失敗
     */
    public static boolean isNeedToUpdate(final PackageManager pm, final String packageName, final int newVersion) {

        boolean result = false;

        // アプリインストール済のバージョン
        int currentVersion = getCurrentVersionCode(pm, packageName);

        // A failed lookup never reports an update.
        if (currentVersion != -1) {
            try {
                // An update is needed only when newVersion is strictly greater than the installed
                // code.
                if (compareVersion(currentVersion, newVersion) == -1) {
                    result = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
