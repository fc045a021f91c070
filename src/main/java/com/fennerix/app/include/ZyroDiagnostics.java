/*
 * reportDiagnostics turns a raw error line into a short class via classifyError and asks
 * tryAcquireReport for a slot keyed by engine, server id and class. Only then does it build and
 * enqueue a "submitDiagnostics" request, whose response is ignored. The rate limiter keeps a
 * shared map from keys to the elapsed-realtime moment each was accepted, guarded by the class
 * lock.
 */
package com.fennerix.app.include;

import android.os.Build;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends small client error events to the Zyro API: event name, error class, engine, server id
 * and country, session id and the raw error line. Best-effort: a send failure never affects the
 * app, and events are rate-limited per engine+server+error class.
 */
public class ZyroDiagnostics {

    public static final HashMap<String, Long> recentReports = new HashMap<>();

    /**
     * Checks run in order and the first match wins, so overlaps resolve by position: "tls
     * handshake timed out" gives tls_timeout, and "no route to host" gives port_blocked, not
     * route_conflict.
     */
    public static String classifyError(String error) {
        String e = error.toLowerCase(Locale.ROOT);
        if (e.equals("tunnel_egress_failed") || e.equals("connect_start_failed")) return e;
        // Both words must appear, as in "auth failed" or "authentication failure"; "auth error"
        // falls through.
        if (e.contains("auth") && e.contains("fail")) return "auth_failed";
        if (e.contains("tls") || e.contains("handshake")) return "tls_timeout";
        if (e.contains("reset")) return "connection_reset";
        if (e.contains("refused") || e.contains("unreachable") || e.contains("no route")) return "port_blocked";
        if (e.contains("timeout") || e.contains("timed out")) return "connect_timeout";
        if (e.contains("route")) return "route_conflict";
        if (e.contains("permission") || e.contains("prepare")) return "vpn_permission";
        return "unknown";
    }

    public static void reportDiagnostics(AppFunctions appFunctions, String event, String engine,
                                         String publicServerId, String publicServerCountry,
                                         String rawError) {
        try {
            // A null rawError throws here, and the outer catch drops the report.
            String errorClass = classifyError(rawError);
            // Example key: "wg:7:tls_timeout"; the same engine, server and class within 15 minutes
            // is sent only once.
            String key = engine + ":" + publicServerId + ":" + errorClass;
            if (!tryAcquireReport(key)) return;

            // The base fields follow the same pattern as ZyroApi.createRequest, and the credential
            // block follows addCredentials.
            JsonObject request = (JsonObject) new Gson().toJsonTree(new AppAPI());
            request.addProperty(AppConstant.ACTION_KEY, "submitDiagnostics");
            try {
                if (appFunctions != null && !AppConstant.DEFAULT_USER_ID.equals(appFunctions.getProfileId())) {
                    request.addProperty(AppConstant.USER_ID_KEY, appFunctions.getProfileId());
                    request.addProperty("token", appFunctions.getAuthToken());
                }
            } catch (Exception ignored) {
            }
            request.addProperty("platform", "android");
            request.addProperty("app_version", "1.0.10");
            request.addProperty("os", "android " + Build.VERSION.RELEASE + " / " + Build.MODEL);
            request.addProperty("event", event);
            request.addProperty("error_class", errorClass);
            request.addProperty("engine", engine);
            request.addProperty("server_id", publicServerId == null ? "" : publicServerId);
            request.addProperty("server_country", publicServerCountry == null ? "" : publicServerCountry);
            request.addProperty("session_id", ZyroPopups.getSessionId());
            JsonArray lines = new JsonArray();
            // An empty error line yields an empty lines array rather than a blank entry.
            if (!rawError.isEmpty()) lines.add(rawError);
            request.add("lines", lines);

            ApiInterface api = ApiClient.getInstance().getApiService();
            String requestJson = AppAPI.encode(request.toString());
            Call<JsonObject> call = api.requestJson(requestJson);
            // Both callbacks are empty: the send is fire-and-forget, and its outcome changes
            // nothing.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /** Drops expired keys, then accepts the key only if it is not tracked yet and fewer than 10 keys are tracked. */
    public static synchronized boolean tryAcquireReport(String key) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so a clock
        // reset cannot skew the 900000 ms (15-minute) window.
        long now = SystemClock.elapsedRealtime();
        recentReports.entrySet().removeIf(e -> now - e.getValue() > 900_000L);
        // With 10 live keys, an eleventh distinct key is refused until one of them is older than
        // 15 minutes; a repeated key is refused until its own entry expires.
        if (!recentReports.containsKey(key) && recentReports.size() < 10) {
            recentReports.put(key, now);
            return true;
        }
        return false;
    }
}
