/*
 * Posts one referral-info request for the referral sheet and routes the response to a
 * ReferralResultHandler built from the same views and holders. Each run() builds a fresh handler
 * and request. So running it again sends a new request whose response rewrites the same views and
 * shared arrays.
 */
package com.fennerix.app.fragments;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroApi;

/**
 * Requests the referral info and hands the response to {@link ReferralResultHandler}.
 */
public final class ReferralLoader implements Runnable {
    /**
     * These views and holders are only passed through to the handler; this class never reads them.
     */
    public final MoreFragment fragment;
    public final MaterialTextView codeView;
    public final String[] referralCode;
    public final String[] shareText;
    public final LinearProgressIndicator progressIndicator;
    public final MaterialTextView statusText;
    public final MaterialTextView referralsText;
    public final MaterialTextView rewardsView;
    public final MaterialTextView howWorksView;
    public final MaterialButton claimButton;

    public ReferralLoader(MoreFragment fragment, MaterialTextView codeView, String[] referralCode, String[] shareText,
                   LinearProgressIndicator progressIndicator, MaterialTextView statusText,
                   MaterialTextView referralsText, MaterialTextView rewardsView,
                   MaterialTextView howWorksView, MaterialButton claimButton) {
        this.fragment = fragment;
        this.codeView = codeView;
        this.referralCode = referralCode;
        this.shareText = shareText;
        this.progressIndicator = progressIndicator;
        this.statusText = statusText;
        this.referralsText = referralsText;
        this.rewardsView = rewardsView;
        this.howWorksView = howWorksView;
        this.claimButton = claimButton;
    }

    @Override
    public void run() {
        MoreFragment more = fragment;
        AppFunctions appFunctions = more.appFunctions;
        // A new handler per run means nothing carries over between requests except the shared
        // arrays and views.
        ReferralResultHandler handler = new ReferralResultHandler(more, codeView, referralCode, shareText,
                progressIndicator, statusText, referralsText, rewardsView, howWorksView, claimButton);

        // The credentials from appFunctions are added to the request object before it is posted.
        JsonObject obj = ZyroApi.createRequest(AppConstant.ACTION_REFERRAL_INFO);
        ZyroApi.addCredentials(obj, appFunctions);
        ZyroApi.postRequest(obj, handler);
    }
}
