/*
 * Applies the referral-info response to the referral sheet's views and to the two holders shared
 * with the copy and share listeners. On an ok response it writes referralCode[0] and shareText[0]
 * first, so those listeners see the server values from then on. Nothing is updated when the
 * fragment has no activity or isAdded() is false. A non-ok status only puts the error text in the code
 * view and leaves the holders, progress and claim button unchanged. Only a claimable value of
 * exactly "1" makes the claim button visible; a missing field defaults to "0", and any other value
 * sets it to GONE.
 */
package com.fennerix.app.fragments;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.include.ZyroApi;

/**
 * Referral-info result handler: fills the code view, keeps the share text, renders the
 * progress and reward summary, and shows the claim button when a reward is claimable.
 */
public final class ReferralResultHandler implements ZyroApi.Result {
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

    public ReferralResultHandler(MoreFragment fragment, MaterialTextView codeView, String[] referralCode,
                          String[] shareText, LinearProgressIndicator progressIndicator,
                          MaterialTextView statusText, MaterialTextView referralsText,
                          MaterialTextView rewardsView, MaterialTextView howWorksView,
                          MaterialButton claimButton) {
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
    public void onResult(JsonObject response) {
        MoreFragment more = fragment;
        if (more.activity == null || !more.isAdded()) {
            return;
        }
        if (!ZyroApi.isStatusOk(response)) {
            codeView.setText(R.string.txt_html_connect_error_title);
            return;
        }

        // Keep the code and the server's share text for the share button.
        referralCode[0] = ZyroApi.optString(response, "referral_code", "");
        // An empty referral_code shows the error text, and the copy and share clicks then stay
        // inactive.
        shareText[0] = ZyroApi.optString(response, "share_text", "");
        codeView.setText(referralCode[0].isEmpty()
                ? more.getString(R.string.txt_html_connect_error_title)
                : referralCode[0]);

        // Progress towards the 5-referral reward tier.
        String totalRaw = ZyroApi.optString(response, "total_referrals", "0");
        // A missing total_referrals defaults to "0", and a non-numeric value leaves total at 0.
        int total = 0;
        try {
            total = Integer.parseInt(totalRaw);
        } catch (Exception ignored) {
        }
        // Progress is the count within the current group of five. A total of 7 gives mod 2,
        // progress 2 and remaining 3. A total of 10 gives mod 0, progress 0 and remaining 5.
        int mod = total % 5;
        int progress = Math.min(5, mod);
        int remaining = 5 - progress;
        // Each of these three views is optional, and a null one is skipped.
        if (progressIndicator != null) {
            progressIndicator.setProgress(progress);
        }
        if (statusText != null) {
            statusText.setText(more.getString(R.string.referral_progress_status, String.valueOf(progress)));
        }
        if (referralsText != null) {
            // A positive multiple of five, such as 10, shows the completed message instead of five
            // remaining. A total of 0 still shows a remaining count of 5.
            if (progress == 0 && total > 0 && mod == 0) {
                referralsText.setText(more.getString(R.string.referral_reward_complete));
            } else {
                referralsText.setText(more.getString(R.string.referral_remaining, String.valueOf(remaining)));
            }
        }

        // Total reward summary under the code.
        String totalRew = ZyroApi.optString(response, "total_reward_days", "0");
        // The raw total string goes into the summary, not the parsed number. So a non-numeric
        // value appears as sent, while progress treats it as 0.
        String summary = more.getString(R.string.referral_total_rewards_fmt, totalRaw, totalRew);
        rewardsView.setText(summary);

        // "How it works" server-driven text (only overrides the default when non-empty).
        String howWorks = ZyroApi.optString(response, "how_it_works", "");
        // An empty or missing how_it_works leaves the view's existing text in place.
        if (!howWorks.isEmpty()) {
            howWorksView.setText(howWorks);
        }

        // Claim button shows only when a reward is claimable.
        claimButton.setVisibility("1".equals(ZyroApi.optString(response, "claimable", "0"))
                ? View.VISIBLE : View.GONE);
    }
}
