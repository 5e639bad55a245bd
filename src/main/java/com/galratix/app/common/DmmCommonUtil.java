package com.galratix.app.common;

/**
 * 共通ユーティリティ<br />
 */
public class DmmCommonUtil {

    protected DmmCommonUtil() {
    }

    /**
     * 文字列が空かどうかを返す.
     *
     * @param str 文字列
     * @return true：nullか空文字/false：それ以外
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
