/*
 * Handles three referral clicks, with target and extra typed by the action. Action 0 gets the code
 * and share-text holders, action 1 the claim button and its ReferralLoader, and any other code the
 * input field and its AlertDialog. Action 0 builds a share chooser locally. The other two build an
 * API request with credentials and hand the result to a ResultCallback, together with the clicked
 * button and the object it needs.
 */
package com.fennerix.app.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroApi;

import callbacks.ResultCallback;

/**
 * Referral and redeem-code click listeners.
 * <ul>
 *   <li>action 0 — share the referral code / link.</li>
 *   <li>action 1 — claim the referral reward.</li>
 *   <li>other actions — redeem the entered code.</li>
 * </ul>
 */
public final class ReferralClickAction implements View.OnClickListener {
    public final int action;
    public final MoreFragment fragment;
    public final Object target;
    public final Object extra;

    public ReferralClickAction(MoreFragment fragment, Object target, Object extra, int action) {
        this.fragment = fragment;
        this.target = target;
        this.extra = extra;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                String[] codeHolder = (String[]) target;
                String[] shareHolder = (String[]) extra;
                MoreFragment more = fragment;
                // Until the info response fills codeHolder[0], it is empty and the click does
                // nothing.
                if (!codeHolder[0].isEmpty()) {
                    try {
                        // Web link carrying the referral code; the server's share text wins when present.
                        String shareUrl = "https://vpn-app.example/refer.php?code=" + codeHolder[0];
                        // For a code ABC with no server text, the resource receives ABC and the
                        // link ending in code=ABC as its two arguments.
                        String text = shareHolder[0].isEmpty()
                                ? more.getString(R.string.referral_share_text, codeHolder[0], shareUrl)
                                : shareHolder[0];

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, text);
                        // The chooser lists the apps that accept a text/plain send. A failure to
                        // start it shows the connect-error text.
                        more.startActivity(Intent.createChooser(share, more.getString(R.string.referral_share_title)));
                    } catch (Exception e) {
                        more.appFunctions.showOnUiThread(more.getString(R.string.txt_html_connect_error_title));
                    }
                }
                break;
            }
            case 1: {
                // Claim the referral reward.
                View claimButton = (MaterialButton) target;
                ReferralLoader loader = (ReferralLoader) extra;
                // A disabled button gets no further clicks until something re-enables it, so
                // repeated taps cannot post duplicate claims. The button goes to ResultCallback
                // with code 2.
                claimButton.setEnabled(false);
                MoreFragment more = fragment;
                AppFunctions appFunctions = more.appFunctions;
                ResultCallback callback = new ResultCallback(more, claimButton, loader, 2);
                JsonObject obj = ZyroApi.createRequest(AppConstant.ACTION_REFERRAL_CLAIM);
                ZyroApi.addCredentials(obj, appFunctions);
                ZyroApi.postRequest(obj, callback);
                break;
            }
            default: {
                // Redeem the entered code.
                EditText codeInput = (EditText) target;
                AlertDialog dialog = (AlertDialog) extra;
                // The text is trimmed, so input of only spaces counts as empty. It then sets the
                // field's error and sends nothing.
                String code = codeInput.getText().toString().trim();
                boolean empty = code.isEmpty();
                MoreFragment more = fragment;
                if (empty) {
                    codeInput.setError(more.getString(R.string.enter_code_hint));
                } else {
                    // view is the clicked positive button of the redeem dialog. It is disabled and
                    // passed to ResultCallback with code 3, together with the dialog.
                    view.setEnabled(false);
                    AppFunctions appFunctions = more.appFunctions;
                    ResultCallback callback = new ResultCallback(more, view, dialog, 3);
                    JsonObject obj = ZyroApi.createRequest(AppConstant.ACTION_REDEEM_CODE);
                    ZyroApi.addCredentials(obj, appFunctions);
                    obj.addProperty("code", code.trim());
                    ZyroApi.postRequest(obj, callback);
                }
                break;
            }
        }
    }
}
