/*
 * Turns one vless URI into the JSON text of a config with a single TUN inbound and two outbounds.
 * Missing optional values get defaults, and a URI that lacks a field with no default is rejected.
 * buildConfig parses the URI with Android's Uri and copies its parts into a VlessParams holder. It
 * then validates them, nests plain org.json objects from the bottom up and serializes the root.
 * Nothing is cached or shared between calls.
 */
package com.fennerix.app.vless;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a minimal xray JSON config from a VLESS + REALITY URI of the shape:
 *
 *   vless://<uuid>@<host>:<port>?encryption=none&security=reality
 *       &sni=<serverName>&fp=chrome&pbk=<publicKey>&sid=<shortId>
 *       &flow=xtls-rprx-vision&type=tcp#<name>
 *
 * The generated config sets up:
 *  - a `tun` inbound tagged "tun"
 *  - a `vless` outbound with reality settings parsed from the URI
 *  - a `freedom` outbound tagged "direct"
 */
public class XrayConfigBuilder {

    /**
     * Plain holder for the values pulled from the URI; buildConfig fills it and reads it back
     * within one call, so an instance is never shared.
     */
    public static class VlessParams {
        public String userId;       // uuid
        public String host;
        public int port;
        public String encryption;   // "none"
        public String security;     // "reality"
        public String serverName;   // sni
        public String fingerprint;  // fp
        public String publicKey;    // pbk
        public String shortId;      // sid
        public String flow;         // xtls-rprx-vision
        public String network;      // tcp
    }

    /**
     * Throws IllegalArgumentException for a wrong scheme or a missing required field, and
     * JSONException if org.json rejects a value. Only user info, host, a positive port, pbk and
     * sni are enforced; every other query parameter falls back to a default.
     */
    public static String buildConfig(String vlessUri) throws JSONException {
        if (TextUtils.isEmpty(vlessUri) || !vlessUri.startsWith("vless://")) {
            throw new IllegalArgumentException("Not a vless:// uri");
        }
        Uri u = Uri.parse(vlessUri);
        VlessParams p = new VlessParams();
        p.userId = u.getUserInfo();
        p.host = u.getHost();
        // Android's Uri returns -1 when no port is written, and the check below treats that as
        // missing.
        p.port = u.getPort();
        p.encryption = valueOrDefault(u.getQueryParameter("encryption"), "none");
        p.security = valueOrDefault(u.getQueryParameter("security"), "reality");
        p.serverName = u.getQueryParameter("sni");
        p.fingerprint = valueOrDefault(u.getQueryParameter("fp"), "chrome");
        p.publicKey = u.getQueryParameter("pbk");
        // An absent sid becomes "" rather than null so shortId is still written, since org.json
        // drops a key whose value is null.
        p.shortId = valueOrDefault(u.getQueryParameter("sid"), "");
        p.flow = valueOrDefault(u.getQueryParameter("flow"), "xtls-rprx-vision");
        p.network = valueOrDefault(u.getQueryParameter("type"), "tcp");

        // The '#name' fragment is decoded but not used in the config
        String fragment = u.getFragment();
        if (!TextUtils.isEmpty(fragment)) {
            Uri.decode(fragment);
        }

        if (TextUtils.isEmpty(p.userId) || TextUtils.isEmpty(p.host) || p.port <= 0
                || TextUtils.isEmpty(p.publicKey) || TextUtils.isEmpty(p.serverName)) {
            throw new IllegalArgumentException("vless uri missing required fields (uuid/host/port/pbk/sni)");
        }

        // ── Inbounds ────
        JSONObject inboundSettings = new JSONObject();
        // Matches the setMtu(1500) in XrayVpnService.startTunnel, so the tun inbound and the OS
        // interface agree on packet size.
        inboundSettings.put("mtu", 1500);

        JSONObject sniffing = new JSONObject();
        sniffing.put("enabled", true);
        // destOverride lists the protocols whose sniffed destination replaces the original one.
        sniffing.put("destOverride", new JSONArray()
                .put("http").put("tls").put("quic"));

        JSONObject inboundTun = new JSONObject();
        inboundTun.put("tag", "tun");
        inboundTun.put("protocol", "tun");
        inboundTun.put("settings", inboundSettings);
        inboundTun.put("sniffing", sniffing);

        // ── Outbounds ────
        JSONObject realitySettings = new JSONObject();
        realitySettings.put("serverName", p.serverName);
        realitySettings.put("fingerprint", p.fingerprint);
        realitySettings.put("publicKey", p.publicKey);
        realitySettings.put("shortId", p.shortId);

        JSONObject streamSettings = new JSONObject();
        streamSettings.put("network", p.network);
        streamSettings.put("security", p.security);
        // realitySettings is written even when the URI's security value names something other than
        // reality.
        streamSettings.put("realitySettings", realitySettings);

        JSONObject userObj = new JSONObject();
        userObj.put("id", p.userId);
        userObj.put("encryption", p.encryption);
        userObj.put("flow", p.flow);

        JSONObject serverObj = new JSONObject();
        serverObj.put("address", p.host);
        serverObj.put("port", p.port);
        // vnext holds exactly one server with one user, because a URI describes a single endpoint.
        serverObj.put("users", new JSONArray().put(userObj));

        JSONObject vlessSettings = new JSONObject();
        vlessSettings.put("vnext", new JSONArray().put(serverObj));

        JSONObject outboundVless = new JSONObject();
        outboundVless.put("tag", "proxy");
        outboundVless.put("protocol", "vless");
        outboundVless.put("settings", vlessSettings);
        outboundVless.put("streamSettings", streamSettings);

        JSONObject outboundDirect = new JSONObject();
        outboundDirect.put("tag", "direct");
        outboundDirect.put("protocol", "freedom");

        // ── Root ────
        JSONObject root = new JSONObject();
        JSONObject log = new JSONObject();
        log.put("loglevel", "warning");
        root.put("log", log);
        root.put("inbounds", new JSONArray().put(inboundTun));
        // The proxy outbound comes first in the array; the config has no routing section, so
        // nothing refers to the direct tag.
        root.put("outbounds", new JSONArray().put(outboundVless).put(outboundDirect));

        // Compact JSON with no indentation; startTunnel passes this string to startLoop.
        return root.toString();
    }

    /**
     * Treats null and empty alike: valueOrDefault("", "tcp") and valueOrDefault(null, "tcp") both
     * return "tcp", so a bare fp= still takes the default.
     */
    public static String valueOrDefault(String v, String def) {
        return TextUtils.isEmpty(v) ? def : v;
    }
}
