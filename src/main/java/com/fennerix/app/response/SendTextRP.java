/*
 * Holds the status and message returned after sending text, with Gson accepting any of the
 * alternate key spellings listed for each.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendTextRP implements Serializable {

            @SerializedName(value = "status", alternate = {"success", "STATUS", "status_code"})
            private String status;

            @SerializedName(value = "message", alternate = {"msg", "response", "MESSAGE"})
            private String message;

            public final String getMessage() {
                return message;
            }

            /**
             * The raw status string; a numeric or boolean JSON value arrives here as text, so true
             * becomes "true".
             */
            public final String getStatus() {
                return status;
            }

}
