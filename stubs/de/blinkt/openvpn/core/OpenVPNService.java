// Stand-in for de.blinkt.openvpn.core.OpenVPNService (the OpenVPN engine's VpnService). getStatus
// gives the engine's last state (NOPROCESS when it runs nothing); the DISCONNECT_VPN action stops
// the engine.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

public class OpenVPNService extends VpnService {
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

    static volatile String status = "NOPROCESS";

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "NOPROCESS";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            OpenVPNThread.stop();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
