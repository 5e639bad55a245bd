/*
 * Gson target for the Auth.Login answer. The data object's unique_id, secure_id and grade map onto
 * Data's fields, and an answer without data leaves getData null.
 */
package com.galratix.asdk.core.sandbox.login;

import com.google.gson.annotations.SerializedName;

/**
 * The sandbox login API's answer.
 */
public class LoginResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * SerializedName maps the snake_case keys; grade needs no annotation because its key
         * matches the field name.
         */
        @SerializedName("unique_id")
        private String uniqueId;
        @SerializedName("secure_id")
        private String secureId;
        /** "1" for a guest account */
        private String grade;

        public String getUniqueId() {
            return uniqueId;
        }

        public String getSecureId() {
            return secureId;
        }

        public String getGrade() {
            return grade;
        }
    }
}
