/*
 * Groups several HomeFragment callbacks in one class: reward results, an activity result that
 * gates connect, popup and card actions, the rate-prompt API response, server selection, and a
 * plain run action. The kind field is read only in onRewardResult; each other method is chosen by
 * the interface the instance is registered under. All work reads and writes the shared
 * HomeFragment's fields, and most paths first check that its activity and binding are still
 * present.
 */
package com.fennerix.app.fragments;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.activity.ActivityBuyPack;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.RewardAdsPolicy;
import com.fennerix.app.include.VerifiedRewardClient;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroCardDialog;
import com.fennerix.app.include.ZyroPopups;
import com.fennerix.app.interfaces.OnClick;

public final class HomeCallbacks implements ZyroPopups.Action, ZyroCardDialog.OnAction, ActivityResultCallback, VerifiedRewardClient.Result, ZyroApi.Result, OnClick
{
    /**
     * Only onRewardResult branches on this: kind 3 also shows messages and reloads the reward ad,
     * and every other value only applies a successful claim.
     */
    public final int kind;

    public final HomeFragment fragment;

    public HomeCallbacks(HomeFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override
    public void onRewardResult(int amount, String payload, String errMsg)
    {
        switch (kind) {
            case 3: {
                HomeFragment f = fragment;
                // Nothing happens unless the fragment still has its activity and binding and f.A()
                // returns true.
                if (f.activity != null && f.binding != null
                    && f.A()) {
                    // Credit is applied only when amount is positive and claimReward returns true.
                    // An amount of 0 shows errMsg. A negative amount, or a positive one whose
                    // claim fails, shows nothing. In every case the ad is reloaded afterwards.
                    if (amount > 0 && VerifiedRewardClient.claimReward(
                                          f.activity,
                                          f.appFunctions,
                                          payload,
                                          amount)) {
                        // Once a claim is accepted, applySessionBudget(0) runs first, then
                        // updateBoosterCard refreshes the card.
                        f.applySessionBudget(0);
                        f.updateBoosterCard();
                        f.appFunctions.showOnUiThread(f.getString(R.string.time_credit_added));
                    } else if (amount == 0) {
                        f.appFunctions.showOnUiThread(errMsg);
                    }

                    f.loadRedeemVipAd();
                }

                break;
            }
            default: {
                HomeFragment f = fragment;
                if (f.activity != null && f.binding != null
                    && f.A()
                    && amount > 0
                    && VerifiedRewardClient.claimReward(
                           f.activity,
                           f.appFunctions,
                           payload,
                           amount)) {
                    f.applySessionBudget(0);
                    f.updateBoosterCard();
                }

                break;
            }
        }
    }

    @Override
    public void onActivityResult(Object result)
    {
        HomeFragment f = fragment;
        // Only RESULT_OK attempts connect, and any exception from it is swallowed; every other
        // result code cancels the pending connect timeout and shows the cancelled message.
        if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
            try { f.connectToVPN(); } catch (Exception ignored) {}
        } else {
            f.cancelConnectTimeout();
            f.appFunctions.showOnUiThread(f.activity.getString(R.string.connection_was_cancelled));
        }
    }

    @Override
    public void onAction(String target)
    {
        HomeFragment hf = fragment;
        try {
            if (hf.activity == null) return;
            // Unknown targets do nothing; "login" and "signup" open the same screen, and
            // "referral" and "install_app" both go to the packs destination.
            switch (target) {
                case "login":
                case "signup":
                    hf.startActivity(new Intent(hf.activity, LoginActivity.class));
                    break;
                case "subscribe":
                    hf.startActivity(new Intent(hf.activity, ActivityBuyPack.class));
                    break;
                case "referral":
                case "install_app":
                    Navigation.a(hf.activity).navigate(R.id.nav_more, null);
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onResult(JsonObject response)
    {
        HomeFragment hf = fragment;
        if (hf.activity == null || !hf.isAdded()) return;
        // The dialog appears only when the response has an ok status and the "should_prompt" flag;
        // each text falls back to a fixed default when its key is missing.
        if (!ZyroApi.isStatusOk(response) || !ZyroApi.isFlagSet(response, "should_prompt")) return;
        String url = ZyroApi.optString(response, "url", "https://acme.example/");
        // The positive button opens url and reports "rated" through RateDialogListener kind 0; the
        // negative button reports "later" through DialogClickListener kind 0.
        new AlertDialog.Builder(hf.activity)
                .setTitle(ZyroApi.optString(response, "title", "Enjoying Acme App?"))
                .setMessage(ZyroApi.optString(response, "text", ""))
                .setPositiveButton(ZyroApi.optString(response, "cta_text", "Rate"), new RateDialogListener(url, 0, hf))
                .setNegativeButton(ZyroApi.optString(response, "later_text", "Maybe later"), new DialogClickListener(hf, 0))
                .setCancelable(true).show();
    }

    @Override
    public void onItemSelected(int serverId, String config, String user, String pass, String country, String image, String serverType)
    {
        HomeFragment hf = fragment;
        // This is set before validation, so it stays true even when the selection is rejected
        // below.
        hf.pendingServerSync = true;

        boolean vless = (config != null && config.startsWith("vless://"))
            || serverType.equals(AppConstant.SERVER_TYPE_VLESS);

        if (vless && (config == null || config.trim().isEmpty())) {
            hf.appFunctions.showHtmlAlert(hf.activity.getString(R.string.v2ray_config_missing));
            return;
        }

        // VLESS servers are only offered to logged-in users or when VLESS access is unlocked.
        if (vless && !hf.appFunctions.isLoggedIn()) {
            // Web builds skip the premium check for users who are not logged in.
            if (!AppConstant.WEB_BUILD && !AppFunctions.hasPremiumAccess()) {
                hf.appFunctions.showHtmlAlert(hf.activity.getString(R.string.v2ray_config_missing));
                return;
            }
        }

        Glide.with(hf.activity)
                .load(image)
                .l(R.drawable.ic_language_pro)
                .into(hf.binding.flagImage);

        hf.binding.countryText.setText(country);

        // The selection is stored only after every check has passed; selectedHost is derived from
        // config through extractHost.
        hf.selectedServerId = serverId;
        hf.selectedConfig = config;
        hf.selectedUsername = user;
        hf.selectedPassword = pass;
        hf.selectedCountry = country;
        hf.selectedImage = image;
        hf.selectedHost = HomeFragment.extractHost(config);

        // An open server-list sheet is closed before checkAndRun starts the follow-up
        // HomeFragmentAction of kind 2.
        if (hf.pendingDialog != null && hf.pendingDialog.isShowing()) {
            hf.pendingDialog.dismiss();
        }

        hf.cancelConnectTimeout();
        hf.checkAndRun(vless, new HomeFragmentAction(hf, 2));
    }

    @Override
    public void run()
    {
        HomeFragment f = fragment;
        // When reward ads are allowed, the time reward is offered; otherwise the purchase screen
        // opens, and only while the activity exists and f.A() holds.
        if (RewardAdsPolicy.isRewardAllowed()) {
            f.redeemTime();
        } else if (f.activity != null && f.A()) {
            f.startActivity(new Intent(f.activity, ActivityBuyPack.class));
        }
    }
}
