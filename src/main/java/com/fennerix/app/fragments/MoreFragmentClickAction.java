/*
 * Handles the more screen's buttons, choosing the behaviour by action code. Action 1 builds a
 * redeem-code dialog and action 4 a referral bottom sheet. Both attach further listeners from this
 * package, so clicks there flow to ReferralClickAction, ClickCopyAction, DialogClickAction, and
 * back to this class for the help button. In the referral sheet, ReferralResultHandler fills two
 * one-element String arrays, and the copy and share listeners read them on click. The remaining
 * codes buy the selected pack, reload inAppPacks to restore purchases, or open the web site in a
 * browser.
 */
package com.fennerix.app.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;

/**
 * Click listeners of {@link MoreFragment}.
 * <ul>
 *   <li>actions 0 and 3 — buy the selected pack.</li>
 *   <li>action 1 — open the redeem-code dialog.</li>
 *   <li>action 2 — reload the in-app packs, restoring purchases.</li>
 *   <li>action 4 — open the referral bottom sheet.</li>
 *   <li>other actions — open the website.</li>
 * </ul>
 */
public final class MoreFragmentClickAction implements View.OnClickListener {
    public final int action;
    public final MoreFragment fragment;

    public MoreFragmentClickAction(MoreFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            // Actions 0 and 3 share one path.
            case 0:
            case 3: {
                fragment.purchaseSelectedPack();
                break;
            }
            case 1: {
                // Without an activity there is no context for the field or the dialog, so the
                // click is ignored.
                if (fragment.activity == null) {
                    break;
                }
                EditText edit = new EditText(fragment.activity);
                edit.setHint(R.string.enter_code_hint);
                edit.setAllCaps(true);
                edit.setSingleLine(true);
                // This converts 18 dp to pixels. At density 2.0 the padding is 36 px on each side,
                // and the cast truncates, so density 1.5 gives 27.
                int pad = (int) (18.0F * fragment.getResources().getDisplayMetrics().density);
                edit.setPadding(pad, pad, pad, pad);

                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(fragment.activity);
                b.setTitle(R.string.redeem_code_title);
                b.setView(edit);
                b.setPositiveButton(R.string.redeem, null);
                // The cancel button only dismisses the dialog, through DismissClickAction.
                b.setNegativeButton(de.blinkt.openvpn.R.string.cancel, new DismissClickAction(0));
                androidx.appcompat.app.AlertDialog dialog = b.create();
                // The redeem listener is attached after show(), to the positive button of the
                // shown dialog. It receives the input field, so it can read the code, and the
                // dialog, which it passes on to the result callback.
                dialog.show();
                dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new ReferralClickAction(fragment, edit, dialog, 2));
                break;
            }
            case 2: {
                fragment.inAppPacks.reload();
                break;
            }
            case 4: {
                if (fragment.activity == null) {
                    break;
                }
                // An empty profile id counts as not logged in, and in that case the sheet is never
                // built.
                if (AppConstant.EMPTY.equals(fragment.appFunctions.getProfileId())) {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.referral_not_logged_in));
                    break;
                }
                // The layout is inflated against a throwaway FrameLayout with attachToRoot false.
                // This resolves its layout params without giving the view a parent before
                // setContentView.
                View refLayout = LayoutInflater.from(fragment.activity).inflate(R.layout.bottom_sheet_referral, new FrameLayout(fragment.activity), false);
                MaterialTextView codeView = refLayout.findViewById(R.id.codeText);
                MaterialTextView rewardsView = refLayout.findViewById(R.id.rewardsText);
                MaterialTextView howWorksView = refLayout.findViewById(R.id.howWorksText);
                MaterialButton shareButton = refLayout.findViewById(R.id.shareButton);
                MaterialButton claimButton = refLayout.findViewById(R.id.claimButton);
                MaterialButton closeButton = refLayout.findViewById(R.id.closeButton);
                MaterialCardView codeCard = refLayout.findViewById(R.id.codeCard);
                MaterialTextView statusText = refLayout.findViewById(R.id.statusText);
                LinearProgressIndicator progressIndicator = refLayout.findViewById(R.id.progressIndicator);
                MaterialTextView referralsText = refLayout.findViewById(R.id.referralsText);

                BottomSheetDialog sheet = new BottomSheetDialog(fragment.activity);
                sheet.setContentView(refLayout);
                closeButton.setOnClickListener(new DialogClickAction(sheet, 1));
                // The help button reuses action 1 of this class, so it opens the redeem-code
                // dialog over the sheet.
                refLayout.findViewById(R.id.helpButton).setOnClickListener(new MoreFragmentClickAction(fragment, 1));

                // These one-element arrays are shared mutable holders. ReferralResultHandler
                // writes index 0 when the response arrives, and the copy and share listeners read
                // it at click time. Until then both hold "" and those clicks do nothing.
                final String[] referralCode = new String[]{""};
                final String[] shareText = new String[]{""};

                ReferralLoader loadInfo = new ReferralLoader(fragment, codeView, referralCode, shareText,
                        progressIndicator, statusText, referralsText, rewardsView, howWorksView, claimButton);
                // run() only builds and posts the request. ReferralResultHandler fills the views
                // from the response.
                loadInfo.run();
                codeCard.setOnClickListener(new ClickCopyAction(fragment, referralCode, 1));
                shareButton.setOnClickListener(new ReferralClickAction(fragment, referralCode, shareText, 0));
                // The claim listener gets the loader itself, which it passes to ResultCallback
                // along with the claim request.
                claimButton.setOnClickListener(new ReferralClickAction(fragment, claimButton, loadInfo, 1));
                sheet.show();
                break;
            }
            default: {
                try {
                    // Any exception from starting the browser activity, such as no app handling
                    // the view intent, shows the connect-error text instead.
                    fragment.startActivity(new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://vpn-app.example/")));
                } catch (Exception e) {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.txt_html_connect_error_title));
                }
                break;
            }
        }
    }
}
