// Stand-in for libv2ray.CoreController (Xray core binding). The core is a device here: startLoop
// takes the xray JSON config and the tun descriptor, reads the server from the first outbound of
// protocol "vless" (settings.vnext[0].address / port), starts and calls the handler's startup().
// measureDelay(url) opens a TCP connection to that server and returns the connect time in ms (a
// failed connection throws, as the binding turns the core's error into an exception); the probe
// URL itself is not fetched. stopLoop stops the core and calls the handler's shutdown().
package libv2ray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public class CoreController {
    private static final int CONNECT_TIMEOUT_MS = 5_000;

    private final CoreCallbackHandler handler;
    private volatile boolean running;
    private volatile String serverHost;
    private volatile int serverPort;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public void startLoop(String configJson, int tunFd) throws Exception {
        if (running) throw new IllegalStateException("core is already running");
        JSONArray outbounds = new JSONObject(configJson).getJSONArray("outbounds");
        JSONObject server = null;
        for (int i = 0; i < outbounds.length() && server == null; i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            if ("vless".equals(outbound.optString("protocol"))) {
                server = outbound.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
            }
        }
        if (server == null) throw new IllegalArgumentException("config has no vless outbound");
        String address = server.getString("address");
        int port = server.getInt("port");
        if (address.isEmpty() || port <= 0 || port > 65535) {
            throw new IllegalArgumentException("bad vless server " + address + ":" + port);
        }
        serverHost = address;
        serverPort = port;
        running = true;
        handler.startup();
    }

    public void stopLoop() throws Exception {
        if (!running) return;
        running = false;
        handler.shutdown();
    }

    public long measureDelay(String url) throws Exception {
        if (!running) throw new IllegalStateException("core is not running");
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(serverHost, serverPort), CONNECT_TIMEOUT_MS);
        }
        return (System.nanoTime() - start) / 1_000_000L;
    }
}
