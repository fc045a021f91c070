/*
 * Static flag marking that an ads policy refresh request is outstanding, and the request itself:
 * refresh posts the same main-config request as the splash so RemoteAdsPolicy is renewed before
 * its five-minute validity runs out; AdsPolicyRefreshCallback handles the reply.
 */
package com.fennerix.app.include;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.rest.ApiClient;

public final class AdsPolicyRefresh {
    public static boolean refreshInFlight;

    /**
     * Sends one policy request unless one is already outstanding. The profile id and token are
     * captured now, so the callback can drop a reply that arrives after a sign-in change.
     */
    public static void refresh(Activity activity, AppFunctions functions) {
        if (refreshInFlight || activity == null || functions == null) return;
        refreshInFlight = true;
        try {
            String profileId = functions.getProfileId();
            String token = functions.getAuthToken();
            JsonObject request = (JsonObject) new Gson().toJsonTree(new AppAPI());
            request.addProperty(AppConstant.methodKey, AppConstant.mainMethod);
            request.addProperty("app_version_code", Integer.valueOf(16));
            request.addProperty(AppConstant.userIdKey, profileId);
            request.addProperty("token", token);
            ApiClient.getInstance().getApiService().getMain(AppAPI.encode(request.toString()))
                    .enqueue(new AdsPolicyRefreshCallback(functions, profileId, token, activity, activity));
        } catch (Exception e) {
            // A request that could not be sent leaves no refresh pending.
            refreshInFlight = false;
        }
    }
}
