/*
 * One class serves three unrelated callbacks, and what its three Object fields hold depends on
 * which callback it is registered for. For a purchase query they hold the InAppPacks, the user id
 * and the auth token. For a popup fetch they hold the Activity, the AppFunctions and the popup
 * Action. For a consent update they hold the Activity, the ConsentInformation and a Runnable. Each
 * method casts the fields to its own types, so an instance must only be registered for the
 * callback its constructor arguments fit, or a ClassCastException follows.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzbp;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzcz;
import com.google.android.ump.ConsentInformation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fennerix.app.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ConsentPurchaseCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener, PurchasesResponseListener, ZyroApi.Result {
    public final Object context;
    public final Object payload;
    public final Object extra;

    public ConsentPurchaseCallback(Object context, Object payload, Object extra) {
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        InAppPacks owner = (InAppPacks) context;
        String userId = (String) payload;
        String authToken = (String) extra;
        owner.restoreInProgress = false;
        // The user id and auth token were captured when the query started; if the owner was
        // disposed or the login changed since, the result is dropped and the restore feedback flag
        // is cleared.
        if (owner.disposed || !userId.equals(owner.appFunctions.getProfileId()) || !authToken.equals(owner.appFunctions.getAuthToken())) {
            owner.restoreFeedback.feedbackRequested = false;
            return;
        }
        // Response code 0 is BillingResponseCode.OK.
        if (billingResult.getResponseCode() != 0) {
            owner.showErrorMessage(R.string.restore_billing_error);
            return;
        }
        if (owner.productIds.isEmpty()) {
            owner.showErrorMessage(R.string.restore_unavailable);
            return;
        }
        boolean foundOurSub = false;
        boolean pending = false;
        if (list == null) {
            list = Collections.emptyList();
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            // A purchase counts only when it holds exactly one product and that product is in
            // productIds. In Purchase.PurchaseState, 2 is PENDING and 1 is PURCHASED.
            if (purchase != null && purchase.getProducts().size() == 1 && owner.productIds.contains(purchase.getProducts().get(0))) {
                if (purchase.getPurchaseState() == 2) pending = true;
            }
            if (purchase != null) {
                if (purchase.getPurchaseState() != 1) {
                    purchase.getPurchaseState();
                } else if (!TextUtils.isEmpty(purchase.getPurchaseToken()) && purchase.getProducts().size() == 1 && owner.productIds.contains(purchase.getProducts().get(0))) {
                    owner.showErrorMessage(R.string.restore_verifying);
                    owner.processPurchase(purchase);
                    foundOurSub = true;
                }
            }
        }
        // With nothing to verify, premium follows the stored Play subscription state or the force
        // flag. The message then prefers already active, then pending, then not found.
        if (!foundOurSub) {
            AppConstant.isPremium = owner.appFunctions.isPlaySubscriptionActive() || AppConstant.forcePremium;
            owner.showErrorMessage(owner.appFunctions.isPlaySubscriptionActive() ? R.string.restore_already_active : pending ? R.string.restore_pending : R.string.restore_not_found);
        }
    }

    @Override
    public void onResult(JsonObject jsonObject) {
        Activity activity = (Activity) context;
        AppFunctions appFunctions = (AppFunctions) payload;
        ZyroPopups.Action callback = (ZyroPopups.Action) extra;
        try {
            // Returns quietly when the activity is finishing, when the status is not ok, or when
            // popups is missing, not an array, or empty.
            if (activity.isFinishing() || !ZyroApi.isStatusOk(jsonObject)) return;
            JsonElement popups = jsonObject.get("popups");
            if (popups == null || !popups.isJsonArray()) return;
            JsonArray all = popups.getAsJsonArray();
            if (all.size() == 0) return;
            // Only the first popup is shown.
            ZyroPopups.showPopup(activity, appFunctions, all.get(0).getAsJsonObject(), callback);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        Activity activity = (Activity) context;
        ConsentInformation consentInformation = (ConsentInformation) payload;
        Runnable postDismissAction = (Runnable) extra;
        ConsentFormDismissHandler consentFormDismissHandler = new ConsentFormDismissHandler(consentInformation, activity, postDismissAction);
        zza consentManager = zza.zza(activity);
        // When ads can already be requested, the dismiss handler runs at once, so the ads SDK
        // setup and the follow-up action happen without showing a form.
        if (consentManager.zzb().canRequestAds()) {
            consentFormDismissHandler.onConsentFormDismissed();
            return;
        }
        consentManager.zzd().zzc();
        zzbq consentFormLoader = consentManager.zzc();
        zzcz.zza();
        // Otherwise the form loader receives two wrappers that both hold the same dismiss handler.
        consentFormLoader.zzb(
                new zzbo(activity, consentFormDismissHandler),
                new zzbp(consentFormDismissHandler),
                true
        );
    }
}
