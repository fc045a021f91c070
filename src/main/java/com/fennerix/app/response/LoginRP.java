/*
 * Maps a login reply from JSON into strings for status, user identity, token, password flag and
 * premium state, which callers read through getters. Every value stays a string, including the
 * flags, so callers decide how to interpret them.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRP implements Serializable {

        @SerializedName("status")
        private String status;

        @SerializedName("message")
        private String message;

        @SerializedName("user_id")
        private String user_id;

        @SerializedName("name")
        private String name;

        @SerializedName("email")
        private String email;

        /**
         * Gson fills image, but this class has no getter for it.
         */
        @SerializedName("image")
        private String image;

        @SerializedName("token")
        private String token;

        @SerializedName(value = "has_password")
        private String has_password;

        /**
         * Accepts is_premium, premium_user or premium as the key. getIsPremium returns the raw
         * text without parsing it, so a value such as "1" or "true" is left to callers to judge.
         */
        @SerializedName(value = "is_premium", alternate = {"premium_user", "premium"})
        private String isPremium;

        public final String getStatus() {
            return status;
        }

        public final String getMessage() {
            return message;
        }

        public final String getUserId() {
            return user_id;
        }

        public final String getName() {
            return name;
        }

        public final String getEmail() {
            return email;
        }

        public final String getToken() {
            return token;
        }

        public final String getHasPassword() {
            return has_password;
        }

        public final String getIsPremium() {
            return isPremium;
        }
}
