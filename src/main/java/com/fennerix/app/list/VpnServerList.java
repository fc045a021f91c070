/*
 * Holds one VPN server entry read from JSON by Gson. Getters expose its name, image, premium
 * marker, connection data and credentials, and isVlessProtocol derives the protocol choice.
 */
package com.fennerix.app.list;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VpnServerList implements Serializable {

   @SerializedName("id")
   private int id;

   @SerializedName("name")
   private String name;

   @SerializedName("image")
   private String image;

   @SerializedName("premium")
   private String premium;

   @SerializedName("vpn")
   private String vpn;

   @SerializedName("uname")
   private String uname;

   @SerializedName("upass")
   private String upass;

   @SerializedName("protocol")
   private String protocol;

   public final int getId() {
       return id;
   }

   public final String getName() {
       return name;
   }

   public final String getImage() {
       return image;
   }

   /**
    * Returned as the raw string; this class does not interpret the premium marker.
    */
   public final String getPremium() {
       return premium;
   }

   public final String getConfig() {
       return vpn;
   }

   public final String getUsername() {
       return uname;
   }

   public final String getPassword() {
       return upass;
   }

   /**
    * A null or empty protocol falls back to "ovpn", so only an explicit "vless" returns true. The
    * comparison is case-sensitive, so "VLESS" gives false.
    */
   public final boolean isVlessProtocol() {
       String serverProtocol = protocol != null && !protocol.isEmpty() ? protocol : "ovpn";
       return "vless".equals(serverProtocol);
   }

}
