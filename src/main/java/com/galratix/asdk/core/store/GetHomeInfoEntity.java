/*
 * Gson target for the home info answer, nested as data, then free_recommended, then a key visual
 * URL, one key application and a list of applications. SerializedName maps each snake_case key;
 * title and list match their field names directly. Objects missing from the JSON stay null.
 */
package com.galratix.asdk.core.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home info API's answer.
 */
public class GetHomeInfoEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("free_recommended")
        private FreeRecommended freeRecommended;

        public FreeRecommended getFreeRecommended() {
            return freeRecommended;
        }
    }

    /** The recommended free games. */
    public static class FreeRecommended {
        @SerializedName("key_visual_url")
        private String keyVisualUrl;
        @SerializedName("key_application")
        private FreeApplication keyApplication;
        /**
         * Without a list key this stays null rather than empty, so callers iterating it need a
         * null check.
         */
        private List<FreeApplication> list;

        public String getKeyVisualUrl() {
            return keyVisualUrl;
        }

        public FreeApplication getKeyApplication() {
            return keyApplication;
        }

        public List<FreeApplication> getList() {
            return list;
        }
    }

    /** A free game. */
    public static class FreeApplication {
        @SerializedName("app_id")
        private String appId;
        private String title;
        @SerializedName("image_url")
        private String imageUrl;
        /**
         * The boolean flags stay false when their keys are absent.
         */
        @SerializedName("is_new")
        private boolean isNew;
        @SerializedName("is_android_app")
        private boolean isAndroidApp;
        @SerializedName("is_browser_game")
        private boolean isBrowserGame;

        public String getAppId() {
            return appId;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isNew() {
            return isNew;
        }

        public boolean isAndroidApp() {
            return isAndroidApp;
        }

        public boolean isBrowserGame() {
            return isBrowserGame;
        }
    }
}
