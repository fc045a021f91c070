// Stand-in for de.blinkt.openvpn.core.OpenVPNThread (the thread running the OpenVPN engine). The
// engine is a device here: it opens a TCP connection to the profile's server and reports through
// VpnStatus: WAIT while connecting; CONNECTED once connected, then every second the traffic
// counts of that connection (a small keep-alive goes out each second); NOPROCESS when the
// connection cannot be made (the engine gives up; the app's own watchdog reports the failure) or
// when stop() ends it; DISCONNECTED when the server closes a connected tunnel.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class OpenVPNThread implements Runnable {
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int HANDSHAKE_MS = 200;
    private static final byte[] KEEPALIVE = "OpenVPN keep-alive\n".getBytes(StandardCharsets.US_ASCII);

    private static OpenVPNThread current;

    private final Context context;
    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private volatile boolean stopped;

    private OpenVPNThread(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
    }

    /** Starts the engine for one server, ending any engine still running. */
    public static void start(Context context, String host, int port) {
        OpenVPNThread engine = new OpenVPNThread(context, host, port);
        synchronized (OpenVPNThread.class) {
            end(current);
            current = engine;
        }
        new Thread(engine, "OpenVPNThread").start();
    }

    public static void stop() {
        OpenVPNThread engine;
        synchronized (OpenVPNThread.class) {
            engine = current;
            current = null;
        }
        if (engine != null) {
            end(engine);
            VpnStatus.updateState(engine.context, "NOPROCESS");
        }
    }

    private static void end(OpenVPNThread engine) {
        if (engine == null) return;
        engine.stopped = true;
        try {
            engine.socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        if (stopped) return;
        VpnStatus.updateState(context, "WAIT");
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            if (!stopped) finish("NOPROCESS");
            return;
        }
        // The tunnel's handshake takes a moment after the TCP connection, as on a device.
        try {
            Thread.sleep(HANDSHAKE_MS);
        } catch (InterruptedException e) {
            return;
        }
        if (stopped) return;
        VpnStatus.updateState(context, "CONNECTED");
        long in = 0;
        long out = 0;
        long lastIn = 0;
        long lastOut = 0;
        long lastReport = System.currentTimeMillis();
        byte[] buffer = new byte[4096];
        try {
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            boolean open = true;
            while (open && !stopped) {
                output.write(KEEPALIVE);
                output.flush();
                out += KEEPALIVE.length;
                // Reads what the server sends until a second has passed since the last report.
                long now = System.currentTimeMillis();
                while (open && !stopped && now - lastReport < 1000) {
                    socket.setSoTimeout((int) Math.max(1, 1000 - (now - lastReport)));
                    try {
                        int n = input.read(buffer);
                        if (n < 0) open = false;
                        else in += n;
                    } catch (SocketTimeoutException ignored) {
                    }
                    now = System.currentTimeMillis();
                }
                if (open && !stopped) {
                    long elapsed = Math.max(1, now - lastReport);
                    VpnStatus.updateByteCount(context, in, out, (in - lastIn) * 1000 / elapsed, (out - lastOut) * 1000 / elapsed);
                }
                lastIn = in;
                lastOut = out;
                lastReport = now;
            }
        } catch (IOException ignored) {
        }
        if (!stopped) finish("DISCONNECTED");
    }

    /** The engine ended by itself (not through stop()). */
    private void finish(String state) {
        synchronized (OpenVPNThread.class) {
            if (current != this) return;
            current = null;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        VpnStatus.updateState(context, state);
    }
}
