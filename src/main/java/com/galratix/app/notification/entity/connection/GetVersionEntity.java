/*
 * Gson target for the version check answer. data holds a message, the minimum required version,
 * the current version and an update URL, all as strings. A key missing from the JSON leaves its
 * field null, and data itself is null when the answer has no "data".
 */
package com.galratix.app.notification.entity.connection;

import com.google.gson.annotations.SerializedName;

/**
 * Smartphone_Api_Version.GetVersion の応答
 */
public class GetVersionEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** 案内メッセージ */
        private String message;
        /** 必須の最低バージョン */
        private String version;
        /** 最新バージョン */
        @SerializedName("current_version")
        private String currentVersion;
        /** アップデート先URL */
        @SerializedName("redirect_url")
        private String redirectUrl;

        public String getMessage() {
            return message;
        }

        public String getVersion() {
            return version;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
