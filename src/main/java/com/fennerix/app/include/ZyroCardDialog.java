/*
 * Builds a dialog view tree in code. A Dialog with a transparent window holds a padded root that
 * wraps a vertical card. The card's children are added in a fixed order (medallion, title,
 * message, primary button, secondary button), each only when its input is present. The colour from
 * accentColor tints the medallion, the icon and the primary button. dp converts every size from
 * density-independent pixels, and matchWrap gives each row full width with a top margin.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennerix.app.R;

/**
 * Themed card dialog built entirely in code: a rounded panel with an optional icon medallion,
 * title, message, an accent primary button and an optional secondary text action.
 */
public final class ZyroCardDialog {

    /** Accent colour of the card; RED also switches the primary button text to white. */
    public enum Accent { CYAN, GREEN, GOLD, RED }

    /** Run when the primary CTA is tapped. */
    public interface OnAction {
        void run();
    }

    /**
     * Multiplies by the display density and truncates: 22 dp at density 2.75 gives 60.5, which is
     * stored as 60.
     */
    public static int dp(Activity activity, int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    private static int accentColor(Activity activity, Accent accent) {
        int colorResource;
        switch (accent) {
            case GREEN:
                colorResource = R.color.zyro_card_accent_green;
                break;
            case GOLD:
                colorResource = R.color.zyro_card_accent_gold;
                break;
            case RED:
                colorResource = R.color.zyro_card_accent_red;
                break;
            case CYAN:
            default:
                colorResource = R.color.zyro_card_accent_cyan;
                break;
        }
        return ContextCompat.getColor(activity, colorResource);
    }

    /**
     * Show a generic card. Any text left null/empty (and the icon 0) is omitted, so callers only
     * pass what they have. A non-empty {@code secondaryLabel} shows a quiet text action under the
     * CTA that triggers {@code onSecondary}.
     */
    public static Dialog showCard(Activity activity, Accent accent, int iconRes, String title,
                                  String message, String primaryLabel, final OnAction onPrimary,
                                  String secondaryLabel, final OnAction onSecondary,
                                  boolean cancellable, final com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler onDismiss) {
        final Dialog dialog = new Dialog(activity);
        // The title feature has to be requested before setContentView, which is called further
        // down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the card's rounded corners and stroke show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setCancelable(cancellable);
        // One flag drives both back-key cancel and outside-touch cancel.
        dialog.setCanceledOnTouchOutside(cancellable);

        int accentColor = accentColor(activity, accent);
        int pad = dp(activity, 22);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        // Top padding is larger than bottom padding (26 dp against 18 dp), while the sides use the
        // shared 22 dp value.
        card.setPadding(pad, dp(activity, 26), pad, dp(activity, 18));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(ContextCompat.getColor(activity, R.color.zyro_card_panel));
        cardBackground.setCornerRadius(dp(activity, 22));
        cardBackground.setStroke(dp(activity, 1), ContextCompat.getColor(activity, R.color.zyro_card_stroke));
        card.setBackground(cardBackground);

        if (iconRes != 0) {
            LinearLayout medallion = new LinearLayout(activity);
            medallion.setGravity(Gravity.CENTER);
            GradientDrawable medallionBackground = new GradientDrawable();
            medallionBackground.setShape(GradientDrawable.OVAL);
            // Alpha 56 of 255, about 22 percent, gives a faint disc in the accent colour behind
            // the icon, which itself is tinted at full strength.
            medallionBackground.setColor(Color.argb(56, Color.red(accentColor), Color.green(accentColor),
                    Color.blue(accentColor)));
            medallion.setBackground(medallionBackground);
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(iconRes);
            iconView.setColorFilter(accentColor);
            medallion.addView(iconView, new LinearLayout.LayoutParams(dp(activity, 28), dp(activity, 28)));
            LinearLayout.LayoutParams medallionParams =
                    new LinearLayout.LayoutParams(dp(activity, 62), dp(activity, 62));
            medallionParams.gravity = Gravity.CENTER_HORIZONTAL;
            medallionParams.bottomMargin = dp(activity, 16);
            card.addView(medallion, medallionParams);
        }

        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(19f);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.zyro_card_text_primary));
            titleView.setGravity(Gravity.CENTER);
            // The title gets no top margin; each later row sets its own gap from the view above:
            // 10 dp for the message, 22 dp for the primary button and 4 dp for the secondary.
            card.addView(titleView, matchWrap(activity, 0));
        }

        if (message != null && !message.isEmpty()) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextSize(14f);
            // Adds 3 dp of extra spacing between lines and leaves the multiplier unchanged.
            messageView.setLineSpacing(dp(activity, 3), 1f);
            messageView.setTextColor(ContextCompat.getColor(activity, R.color.zyro_card_text_secondary));
            messageView.setGravity(Gravity.CENTER);
            card.addView(messageView, matchWrap(activity, 10));
        }

        if (primaryLabel != null && !primaryLabel.isEmpty()) {
            TextView primaryButton = new TextView(activity);
            primaryButton.setText(primaryLabel);
            primaryButton.setTextSize(15f);
            primaryButton.setTypeface(primaryButton.getTypeface(), Typeface.BOLD);
            // Only RED gets white text; the other accents use the fixed dark colour.
            primaryButton.setTextColor(accent == Accent.RED ? Color.WHITE : Color.parseColor("#0B1020"));
            primaryButton.setGravity(Gravity.CENTER);
            primaryButton.setPadding(0, dp(activity, 14), 0, dp(activity, 14));
            GradientDrawable primaryBackground = new GradientDrawable();
            primaryBackground.setColor(accentColor);
            primaryBackground.setCornerRadius(dp(activity, 14));
            primaryButton.setBackground(primaryBackground);
            primaryButton.setClickable(true);
            // Both buttons use DialogClickListener with their own action and a distinct last
            // argument: 0 here and 1 for the secondary.
            primaryButton.setOnClickListener(new DialogClickListener(dialog, onPrimary, 0));
            card.addView(primaryButton, matchWrap(activity, 22));
        }

        if (secondaryLabel != null && !secondaryLabel.isEmpty()) {
            TextView secondaryButton = new TextView(activity);
            secondaryButton.setText(secondaryLabel);
            secondaryButton.setTextSize(14f);
            secondaryButton.setTextColor(ContextCompat.getColor(activity, R.color.zyro_card_text_secondary));
            secondaryButton.setGravity(Gravity.CENTER);
            secondaryButton.setPadding(0, dp(activity, 12), 0, dp(activity, 4));
            secondaryButton.setClickable(true);
            secondaryButton.setOnClickListener(new DialogClickListener(dialog, onSecondary, 1));
            card.addView(secondaryButton, matchWrap(activity, 4));
        }

        LinearLayout root = new LinearLayout(activity);
        root.setPadding(dp(activity, 22), 0, dp(activity, 22), 0);
        // The card spans the root's width minus its 22 dp side padding and takes only the height
        // it needs.
        root.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);

        if (dialog.getWindow() != null) {
            // This is set after setContentView so the window fills the screen width and the root's
            // padding sets the visible margin.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (onDismiss != null) {
            // onDismiss is wired as a cancel listener, so it runs for back, outside touches or
            // cancel(), but not for a plain dismiss().
            dialog.setOnCancelListener(new DialogCancelListener(onDismiss, 0));
        }

        try {
            // A finishing activity gets no show, and the catch keeps a failed show from reaching
            // the caller.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
        // Callers receive the Dialog even when it was never shown, so they can dismiss or inspect
        // it either way.
        return dialog;
    }

    public static LinearLayout.LayoutParams matchWrap(Activity activity, int topMarginDp) {
        // Full width and wrapped height; the bottom margin is always 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(activity, topMarginDp);
        params.bottomMargin = dp(activity, 0);
        return params;
    }
}
