// Stand-in for de.blinkt.openvpn.core.VpnStatus (the OpenVPN engine's status hub). Its state and
// byte-count updates reach the app the way the engine's service hands them on: a local broadcast
// "connectionState" with the String extra "state" (WAIT, CONNECTED, DISCONNECTED, NOPROCESS), or
// with "byteIn"/"byteOut" texts of the form "↓<total> - <rate>/s" and "↑<total> - <rate>/s".
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Locale;

public class VpnStatus {
    private static File logCacheDir;

    private VpnStatus() {
    }

    /** The engine keeps its log under this folder; the stand-in writes no log. */
    public static void initLogCache(File cacheDir) {
        logCacheDir = cacheDir;
    }

    static void updateState(Context context, String state) {
        OpenVPNService.status = state;
        Intent intent = new Intent("connectionState");
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static void updateByteCount(Context context, long in, long out, long inPerSecond, long outPerSecond) {
        Intent intent = new Intent("connectionState");
        intent.putExtra("byteIn", "\u2193" + humanReadable(in) + " - " + humanReadable(inPerSecond) + "/s");
        intent.putExtra("byteOut", "\u2191" + humanReadable(out) + " - " + humanReadable(outPerSecond) + "/s");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static String humanReadable(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f kB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
