/*
 * Builds JSON requests for the app's API and sends them through the Retrofit service, encoding
 * each whole request as one string. createRequest supplies the common fields plus an action name,
 * and helpers such as sendSessionStart add credentials and event fields. postRequest delivers
 * every outcome to a Result callback as either a JsonObject or null. The readers at the end let
 * callers inspect a possibly null response without extra checks.
 */
package com.fennerix.app.include;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZyroApi {

    public interface Result {
        void onResult(JsonObject response);
    }

    public static JsonObject createRequest(String action) {
        // The AppAPI object is turned into a JSON tree, so its fields form the base of every
        // request; the cast requires it to serialize as a JSON object.
        JsonObject requestObject = (JsonObject) new Gson().toJsonTree(new AppAPI());
        requestObject.addProperty(AppConstant.ACTION_KEY, action);
        return requestObject;
    }

    public static void postRequest(JsonObject requestObject, final Result result) {
        try {
            ApiInterface api = ApiClient.getInstance().getApiService();
            // The full request is encoded into one string and sent as a single parameter.
            String requestJson = AppAPI.encode(requestObject.toString());
            Call<JsonObject> call = api.requestJson(requestJson);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // data stays null unless the check on response holds, so result sees a body
                    // only for responses that pass it.
                    JsonObject data = null;
                    if (response.isSuccessful()) data = response.body();
                    if (result != null) result.onResult(data);
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (result != null) result.onResult(null);
                }
            });
        } catch (Exception e) {
            // A failure while setting up the call is reported the same way as a network failure,
            // with null.
            if (result != null) result.onResult(null);
        }
    }

    public static void sendSessionStart(final AppFunctions appFunctions, String sessionId, String trigger, final ConsentPurchaseCallback callback) {
        JsonObject request = createRequest(AppConstant.SESSION_START);
        addCredentials(request, appFunctions);
        request.addProperty("platform", "android");
        request.addProperty("app_version", "1.0.10");
        request.addProperty("session_id", sessionId == null ? "" : sessionId);
        // trigger must not be null, since isEmpty is called on it directly; an empty trigger
        // leaves the field out of the request.
        if (!trigger.isEmpty()) {
            request.addProperty("trigger", trigger);
        }
        // The callback goes straight to postRequest, so ConsentPurchaseCallback has to be a
        // Result.
        postRequest(request, callback);
    }

    public static void sendPopupEvent(final AppFunctions appFunctions, String popupId, String eventType, String sessionId) {
        JsonObject request = createRequest(AppConstant.POPUP_EVENT);
        addCredentials(request, appFunctions);
        request.addProperty("popup_id", popupId == null ? "" : popupId);
        request.addProperty("event_type", eventType);
        request.addProperty("session_id", sessionId == null ? "" : sessionId);
        request.addProperty("platform", "android");
        // No callback is passed: the event is sent and its outcome is ignored.
        postRequest(request, null);
    }

    public static void requestVpnAccess(String action, String contractId, String slotToken, long leaseRevision, LeaseResponseHandler handler) {
        boolean isValidAction = "renewVpnAccess".equals(action) || "getVpnAccessStatus".equals(action) || "disconnectVpnAccess".equals(action);
        // Worked cases: contractId "42" passes, while "042" and "0" fail; slotToken must be
        // exactly 64 lowercase hex characters. Rejected input reaches the handler synchronously
        // with null, before any request is built.
        if (!isValidAction || contractId == null || !contractId.matches("[1-9][0-9]*") || slotToken == null || !slotToken.matches("[a-f0-9]{64}")) {
            if (handler != null) handler.onResult(null);
            return;
        }
        JsonObject request = createRequest(action);
        request.addProperty(AppConstant.USER_ID_KEY, contractId);
        request.addProperty("token", slotToken);
        if ("disconnectVpnAccess".equals(action)) {
            // Only disconnect needs a revision, and it must be positive.
            if (leaseRevision <= 0L) {
                if (handler != null) handler.onResult(null);
                return;
            }
            request.addProperty("revision", leaseRevision);
        }
        postRequest(request, handler);
    }

    public static void addCredentials(JsonObject request, AppFunctions appFunctions) {
        try {
            // A null appFunctions, a profile equal to DEFAULT_USER_ID, or an exception from either
            // getter leaves the request without user id and token.
            if (appFunctions != null && !AppConstant.DEFAULT_USER_ID.equals(appFunctions.getProfileId())) {
                request.addProperty(AppConstant.USER_ID_KEY, appFunctions.getProfileId());
                request.addProperty("token", appFunctions.getAuthToken());
            }
        } catch (Exception ignored) {}
    }

    public static boolean isStatusOk(JsonObject response) {
        // The status must read as the string "1": a JSON number 1 passes, while true or "ok"
        // fails.
        return response != null && "1".equals(optString(response, "status", "0"));
    }

    public static boolean isFlagSet(JsonObject response, String key) {
        return "1".equals(optString(response, key, "0"));
    }

    public static String optString(JsonObject response, String key, String fallback) {
        try {
            if (response == null) return fallback;
            JsonElement element = response.get(key);
            if (element == null || element.isJsonNull()) return fallback;
            // Values that cannot be read as a string throw and fall through to fallback, as do a
            // missing key and JSON null.
            return element.getAsString();
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
