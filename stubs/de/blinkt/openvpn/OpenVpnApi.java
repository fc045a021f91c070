// Stand-in for de.blinkt.openvpn.OpenVpnApi (the OpenVPN engine's start call). The engine is a
// device here: a plain stand-in that takes the .ovpn text, reads the server from its first
// `remote HOST [PORT]` line (port 1194 when left out) and lets OpenVPNThread open a TCP connection
// to it. Credentials are not checked by anyone. A profile without a remote is refused with
// RemoteException, as the engine refuses a profile it cannot parse.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNThread;

public class OpenVpnApi {
    private OpenVpnApi() {
    }

    public static void startVpn(Context context, String config, String name, String user, String pass) throws RemoteException {
        if (config != null) {
            for (String line : config.split("\\r?\\n")) {
                String[] words = line.trim().split("\\s+");
                if (words.length >= 2 && "remote".equals(words[0])) {
                    int port = 1194;
                    if (words.length >= 3) {
                        try {
                            port = Integer.parseInt(words[2]);
                        } catch (NumberFormatException e) {
                            throw new RemoteException("bad port in profile: " + words[2]);
                        }
                    }
                    OpenVPNThread.start(context.getApplicationContext(), words[1], port);
                    return;
                }
            }
        }
        throw new RemoteException("profile has no remote");
    }
}
