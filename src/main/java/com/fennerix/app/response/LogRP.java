/*
 * Holds only a status and a message from JSON, with no accessors.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

}
