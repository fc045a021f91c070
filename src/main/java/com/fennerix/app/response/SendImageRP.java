/*
 * Holds the status and message returned after sending an image, accepting alternate key spellings
 * such as msg or status_code.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendImageRP implements Serializable {

           @SerializedName(value = "status", alternate = {"success", "STATUS", "status_code"})
           private String status;

           @SerializedName(value = "message", alternate = {"msg", "response", "MESSAGE"})
           private String message;

           /**
            * The message text as received, or null when none of the four message keys appears.
            */
           public final String getMessage() {
               return message;
           }

           public final String getStatus() {
               return status;
           }
}
