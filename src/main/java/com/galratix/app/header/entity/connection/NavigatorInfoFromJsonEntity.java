/*
 * Gson target for the header API answer. Its data holds the typed header settings and the "global"
 * section as an untyped map. It also holds a typed GlobalDataFromJsonEntity that can be set
 * through setGlobalData.
 */
package com.galratix.app.header.entity.connection;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Layout.getHeader の応答
 */
public class NavigatorInfoFromJsonEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** ヘッダー情報 */
        @SerializedName("header")
        private HeaderInfoFromJsonEntity headerData;
        /** グローバルナビ(リンクとサービスグループが同じ階層に並ぶ) */
        @SerializedName("global")
        private Map<String, Object> globalDataMap;
        /** サービスグループを振り分けたグローバルナビ */
        private GlobalDataFromJsonEntity globalData;

        public HeaderInfoFromJsonEntity getHeaderData() {
            return headerData;
        }

        /**
         * The cast is unchecked, so the caller chooses T, and a wrong choice fails only later,
         * with a ClassCastException, when a value is used as T.
         */
        @SuppressWarnings("unchecked")
        public <T> Map<String, T> getGlobalDataMap() {
            return (Map<String, T>) globalDataMap;
        }

        public GlobalDataFromJsonEntity getGlobalData() {
            return globalData;
        }

        public void setGlobalData(GlobalDataFromJsonEntity globalData) {
            this.globalData = globalData;
        }
    }
}
