/*
 * Wraps the VPN server list stored under server_data, together with a status and a message, as
 * parsed by Gson.
 */
package com.fennerix.app.response;

import com.google.gson.annotations.SerializedName;
import com.fennerix.app.list.VpnServerList;

import java.io.Serializable;
import java.util.List;

public class ServerRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("server_data")
    private List<VpnServerList> vpnServerLists;

    /**
     * Returns the VpnServerList entries, which is null when server_data is missing.
     */
    public final List<VpnServerList> getVpnServerLists() {
        return vpnServerLists;
    }

    public final String getStatus() {
        return status;
    }

}
