// Stand-in for de.blinkt.openvpn.LaunchVPN (the OpenVPN engine's activity that asks for VPN
// permission before a profile starts). c(activity, dialog) is its dialog-cancel handler: the
// request is dropped and the activity closes. Nothing here starts this activity.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.DialogInterface;

public class LaunchVPN extends Activity {
    public static void c(LaunchVPN launchVPN, DialogInterface dialog) {
        launchVPN.finish();
    }
}
