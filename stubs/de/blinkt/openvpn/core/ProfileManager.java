// Stand-in for de.blinkt.openvpn.core.ProfileManager (the OpenVPN engine's profile store). The
// stand-in engine keeps no profiles, so marking the connected one as disconnected changes nothing.
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {
    private ProfileManager() {
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
