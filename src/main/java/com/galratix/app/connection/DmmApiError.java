/*
 * Holds the numeric code and optional help URL of an API answer whose event was not true. Known
 * codes map to fixed Japanese messages, and any other code gets a generic message that shows the
 * number.
 */
package com.galratix.app.connection;

/**
 * API が event false で返したエラー
 */
public class DmmApiError {

    private final int errorCode;

    private final String errorUrl;

    public DmmApiError(int errorCode) {
        this(errorCode, "");
    }

    public DmmApiError(int errorCode, String errorUrl) {
        this.errorCode = errorCode;
        // A null URL is stored as an empty string, so getErrorUrl never returns null.
        this.errorUrl = errorUrl == null ? "" : errorUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * エラーコードに対応するメッセージを返す.
     */
    public String getErrorMessage() {
        switch (errorCode) {
        case 1001:
            return "不明なAPIです。";
        case 1002:
            return "アプリが見つかりません。";
        case 1003:
            return "認証キーが正しくありません。";
        case 1004:
            return "パラメータが不足しています。";
        case 2001:
            return "ログインIDまたはパスワードが正しくありません。";
        case 2002:
            return "このアカウントは現在ご利用いただけません。";
        default:
            // e.g. code 0, which ApiConnection uses when the answer has no "error" field, gives
            // the generic message ending "(0)".
            return "エラーが発生しました。(" + errorCode + ")";
        }
    }

    /**
     * エラーの詳細を案内するURL. ない場合は空文字.
     */
    public String getErrorUrl() {
        return errorUrl;
    }
}
