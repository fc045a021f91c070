/*
 * Hands a vless link and its display metadata to XrayVpnService by starting it with an Intent;
 * onStartCommand reads the vlessUri, displayName and serverId extras. An empty link is rejected
 * with a RemoteException before any Intent is sent.
 */
package com.fennerix.app.vless;

import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

public class XrayVpnApi {

    /**
     * Starts {@link XrayVpnService} (VLESS REALITY, libv2ray) for the given vless URI.
     */
    public static void startVpn(FragmentActivity activity, String vlessLink,
                                String serverName, String serverId) throws RemoteException {
        if (TextUtils.isEmpty(vlessLink)) {
            throw new RemoteException("vless uri is empty");
        }
        Intent intent = new Intent(activity, XrayVpnService.class);
        intent.putExtra("vlessUri", vlessLink);
        intent.putExtra("displayName", serverName);
        intent.putExtra("serverId", serverId);
        // From Android O the start goes through a separate helper call; older releases use
        // startService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.appcompat.app.b.s(activity, intent);
        } else {
            activity.startService(intent);
        }
    }
}
