/*
 * Carries status, message and a list of history entries parsed from JSON, but declares no getters.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;
import com.fennerix.app.list.HistoryVpnList;

import java.io.Serializable;
import java.util.List;

public class HistoryRP implements Serializable {

      @SerializedName("status")
      private String status;

      @SerializedName("message")
      private String message;

      @SerializedName("server_data")
      private List<HistoryVpnList> historyVpnLists;
}
