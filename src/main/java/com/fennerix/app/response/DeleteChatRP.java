/*
 * Holds the status and message of a chat deletion reply, accepting several alternate JSON key
 * spellings for each.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeleteChatRP implements Serializable {

        /**
         * Stays a string even when the JSON holds a number or boolean, because Gson turns such
         * primitives into text.
         */
        @SerializedName(value = "status", alternate = {"success", "STATUS", "status_code"})
        private String status;

        @SerializedName(value = "message", alternate = {"msg", "response", "MESSAGE"})
        private String message;

        public final String getMessage() {
            return message;
        }

        public final String getStatus() {
            return status;
        }
}
