/*
 * Wraps a list of MoreAppList entries, parsed by Gson from server_data, together with a status and
 * a message.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;
import com.fennerix.app.list.MoreAppList;

import java.io.Serializable;
import java.util.List;

public class MoreRP implements Serializable {

        @SerializedName("status")
        private String status;

        @SerializedName("message")
        private String message;

        @SerializedName("server_data")
        private List<MoreAppList> moreAppLists;

        /**
         * Returns the MoreAppList entries; it is null when server_data was absent.
         */
        public final List<MoreAppList> getMoreAppLists() {
            return moreAppLists;
        }

        public final String getStatus() {
            return status;
        }

}
