/*
 * Holds one target object and serves three callbacks, each casting the target to the type it
 * needs. A pack click stores the product id on ActivityBuyPack. An API result syncs the no-ads and
 * premium flags into MainActivity's preferences and state. A task completion clears the pref_login
 * flag for the activity held by a GoogleLoginCallback. Each instance must be registered only for
 * the callback that matches its target, because any other use fails the cast.
 */
package com.fennerix.app.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.fennerix.app.adapter.PacksAdapter;
import com.fennerix.app.databinding.ActivityMainBinding;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.EntitlementCachePolicy;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.list.ProductList;

public final class ResultCallbackHandler implements OnCompleteListener, PacksAdapter.OnItemClickListener, ZyroApi.Result {
    public final Object target;

    public ResultCallbackHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onItemClick(ProductList productList) {
        ActivityBuyPack activityBuyPack = (ActivityBuyPack) this.target;
        int flag = ActivityBuyPack.DEFAULT_FLAG;
        activityBuyPack.getClass();
        activityBuyPack.selectedProductId = productList.getProductId();
    }

    @Override
    public void onResult(JsonObject jsonObject) {
        boolean noAds;
        MainActivity mainActivity = (MainActivity) this.target;
        ActivityMainBinding activityMainBinding = MainActivity.binding;
        mainActivity.getClass();
        // Any exception is swallowed, for example getAsString on a non-primitive value. Changes
        // committed before the failure stay in place.
        try {
            if (jsonObject != null) {
                // no_ads counts only as the string "1"; a missing key, "0" or "true" all give
                // false.
                if (jsonObject.has("no_ads") && "1".equals(jsonObject.get("no_ads").getAsString())) {
                    noAds = true;
                } else {
                    noAds = false;
                }
                // Preferences change only when the server value differs from what
                // EntitlementCachePolicy.isCacheValid reports for the stored flag, user and
                // verification time. For example, if the server sends "1" while the cache is
                // invalid, true is stored with the current profile id and the current time.
                if (noAds != EntitlementCachePolicy.isCacheValid(mainActivity.appFunctions.isLoggedIn(), mainActivity.appFunctions.prefs.getBoolean("serverNoAds", false), mainActivity.appFunctions.getProfileId(), mainActivity.appFunctions.prefs.getString("serverNoAdsUser", ""), mainActivity.appFunctions.prefs.getLong("serverNoAdsVerifiedAt", 0L), System.currentTimeMillis())) {
                    AppFunctions appFunctions = mainActivity.appFunctions;
                    // Turning no-ads off clears the stored user and resets the verification time
                    // to 0.
                    appFunctions.prefsEditor.putBoolean("serverNoAds", noAds).putString("serverNoAdsUser", noAds ? appFunctions.getProfileId() : "").putLong("serverNoAdsVerifiedAt", noAds ? System.currentTimeMillis() : 0);
                    appFunctions.prefsEditor.commit();
                    AppConstant.noAds = noAds;
                }
                if (jsonObject.has("is_premium") || jsonObject.has("premium")) {
                    // is_premium is read first and premium only when it is absent. Either value
                    // counts as true for "1" or for "true" in any letter case.
                    String asString = jsonObject.has("is_premium") ? jsonObject.get("is_premium").getAsString() : jsonObject.get("premium").getAsString();
                    boolean premium = "1".equals(asString) || "true".equalsIgnoreCase(asString);
                    // setBackendPremium is called only when the value differs from hasEntitlement,
                    // so a matching state causes no write.
                    if (premium != mainActivity.appFunctions.hasEntitlement()) {
                        mainActivity.appFunctions.setBackendPremium(premium);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onComplete(Task task) {
        LoginActivity loginActivity = ((GoogleLoginCallback) this.target).activity;
        loginActivity.appFunctions.prefsEditor.putBoolean("pref_login", false);
        loginActivity.appFunctions.prefsEditor.commit();
    }
}
