/*
 * Builds a settings screen entirely in code: a scroll view wraps a vertical column, and section
 * headers and card rows are appended to it in call order. onCreateView creates the column, fills
 * it through buildRows from the current field values, then starts loadSettings, which asks the
 * server for stored settings unless the profile is the guest one. The fields customDns,
 * customDnsEnabled, wifiWarn, splitMode and splitApps are the shared state: row subtitles read
 * them, and saveSettings posts them. Rows keep showing the values they were built with until
 * buildRows runs again.
 */
package com.fennerix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroLocale;

public class SettingsFragment extends Fragment {

    /**
     * Host activity, set in onAttach or by the fallback in onCreateView; every view built here
     * uses it as its Context.
     */
    public FragmentActivity activity;
    public AppFunctions appFunctions;
    public LinearLayout container;

    /**
     * Defaults shown until server values are applied: DNS empty and disabled, wifi warning on,
     * split tunneling "off" with no apps.
     */
    public String customDns = "";
    public boolean customDnsEnabled = false;
    public boolean wifiWarn = true;
    /**
     * buildRows recognises only "allow" and "block"; any other value, including "off" or an
     * unknown string, shows the off label.
     */
    public String splitMode = "off";
    public String splitApps = "";

    /**
     * Multiplies by the display density and truncates toward zero; for example 14 dp at density
     * 2.75 gives 38.5, stored as 38 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts the intent from the host activity; a failed start (no activity for the intent)
     * propagates, so callers can fall back to another screen.
     */
    public final void startActivitySafely(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The cast requires the host to be a FragmentActivity; any other host throws
     * ClassCastException at attach time.
     */
    @Override
    public final void onAttach(Context context) { super.onAttach(context); if (context != null) activity = (FragmentActivity) context; }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Falls back to getActivity when onAttach stored nothing, so the views below always get
        // the host activity as their Context.
        if (activity == null) { activity = getActivity(); }
        // A new AppFunctions is created on every view creation, so loadSettings and saveSettings
        // use one bound to the current activity.
        appFunctions = new AppFunctions(activity);

        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundResource(R.drawable.zyro_page_bg);

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(16);
        // The bottom padding is 28 dp rather than 16 dp, leaving extra space under the last card.
        container.setPadding(pad, pad, pad, dpToPx(28));
        scroll.addView(container);

        // container must already be assigned, because section and row append to it; the rows first
        // show the defaults, and loadSettings only starts an asynchronous request.
        buildRows();
        loadSettings();
        return scroll;
    }

    public final void buildRows() {
        // Clearing first makes a repeat call replace every row instead of appending a second copy
        // below the first.
        container.removeAllViews();
        section(getString(R.string.settings_section_connection));
        // Listener kinds follow no row order (0, 3, 4, 5 here; 6 to 8 under support; 2, 10, 9, 1
        // under about), so a new row needs a kind value no other row uses.
        row(R.drawable.ic_server_pro, getString(R.string.settings_custom_dns), getString(R.string.settings_custom_dns_desc),
                new SettingsClickAction(this, 0));
        row(R.drawable.ic_wifi_pro, getString(R.string.settings_wifi_warning),
                getString(wifiWarn ? R.string.settings_wifi_on : R.string.settings_wifi_off),
                new SettingsClickAction(this, 3));
        row(R.drawable.ic_split_pro, getString(R.string.settings_split_tunneling),
                "allow".equals(splitMode) ? getString(R.string.settings_split_allow)
                        : "block".equals(splitMode) ? getString(R.string.settings_split_block)
                        : getString(R.string.settings_split_off),
                new SettingsClickAction(this, 4));
        row(R.drawable.ic_dns_pro, getString(R.string.settings_dns_title),
                !customDnsEnabled ? getString(R.string.settings_dns_off)
                        : customDns.isEmpty() ? "Cloudflare (1.1.1.1)" : customDns,
                new SettingsClickAction(this, 5));

        section(getString(R.string.settings_section_support));
        // Web builds and premium users get a row with a null listener, so it has no ripple, no
        // chevron and no tap action; only the remaining users get kind 6.
        if (AppConstant.WEB_BUILD) {
            row(R.drawable.ic_lock_pro, getString(R.string.settings_account), getString(R.string.settings_web_subscription), null);
        } else if (AppFunctions.hasPremiumAccess()) {
            row(R.drawable.ic_lock_pro, getString(R.string.settings_account), getString(R.string.settings_subscription_active), null);
        } else {
            row(R.drawable.ic_lock_pro, getString(R.string.settings_account), getString(R.string.settings_subscription_none),
                    new SettingsClickAction(this, 6));
        }
        row(R.drawable.ic_chat_pro, getString(R.string.menu_liveChat), getString(R.string.settings_live_chat_desc),
                new SettingsClickAction(this, 7));
        // Each getLanguages entry is read as a code at index 0 and a display name at index 1; if
        // no code matches the saved one, currentName stays empty and row leaves the subtitle out.
        String currentCode = ZyroLocale.getSavedLanguage(activity);
        String currentName = "";
        for (String[] lang : ZyroLocale.getLanguages()) {
            if (lang[0].equals(currentCode)) { currentName = lang[1]; break; }
        }
        row(R.drawable.ic_language_pro, getString(R.string.choose_language), currentName,
                new SettingsClickAction(this, 8));

        section(getString(R.string.settings_section_about));
        row(R.drawable.ic_person_pro, getString(R.string.menu_profile), "",
                new SettingsClickAction(this, 2));
        row(R.drawable.ic_lock_pro,   getString(R.string.settings_notifications), "",
                new SettingsClickAction(this, 10));
        row(R.drawable.ic_shield_pro, getString(R.string.in_privacy), "",
                new SettingsClickAction(this, 9));
        // The version text is a literal here, and the row has no listener.
        row(R.drawable.ic_info_pro,   getString(R.string.app_version), "1.0.10", null);
        row(R.drawable.ic_star_pro,   getString(R.string.menu_share),  "", new SettingsClickAction(this, 1));
    }

    /**
     * Adds a small cyan, all-caps header with an 18 dp top margin and a 6 dp bottom margin, so it
     * sits closer to the rows that follow it.
     */
    public final void section(String title) {
        MaterialTextView tv = new MaterialTextView(activity, null);
        tv.setText(title);
        tv.setTextSize(12f);
        tv.setAllCaps(true);
        tv.setLetterSpacing(0.08f);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.zyro_cyan));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dpToPx(18);
        lp.bottomMargin = dpToPx(6);
        tv.setLayoutParams(lp);
        container.addView(tv);
    }

    public final void loadSettings() {
        AppFunctions appFunctions = this.appFunctions;
        // Nothing is requested when appFunctions is still null or the profile id equals the guest
        // id, so guests keep the defaults.
        if (appFunctions != null && !AppConstant.GUEST_ID.equals(appFunctions.getProfileId())) {
            // The result is handled by a SettingsResultCallback of kind 0; saveSettings uses kind
            // 2 for its own response.
            SettingsResultCallback callback = new SettingsResultCallback(this, 0);
            JsonObject request = ZyroApi.createRequest(AppConstant.API_GET_SETTINGS);
            ZyroApi.addCredentials(request, appFunctions);
            ZyroApi.postRequest(request, callback);
        }
    }

    /**
     * Builds one card from left to right: an optional icon (skipped when icon is 0), a text column
     * that takes the remaining width, and a chevron only when the row has a listener.
     */
    public final void row(int icon, String title, String subtitle, View.OnClickListener click) {
        MaterialCardView card = new MaterialCardView(activity, null);
        card.setRadius(dpToPx(16));
        card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.zyro_card));
        card.setStrokeWidth(dpToPx(1));
        card.setStrokeColor(ContextCompat.getColor(activity, R.color.zyro_card_stroke));
        card.setCardElevation(0f);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.bottomMargin = dpToPx(10);
        card.setLayoutParams(cardLp);

        // Click, focus and ripple are set only for rows with a listener; rows without one stay
        // inert.
        if (click != null) {
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(click);
            card.setRippleColorResource(R.color.zyro_cyan_ripple);
        }

        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dpToPx(14);
        inner.setPadding(pad, pad, pad, pad);

        if (icon != 0) {
            ImageView ico = new ImageView(activity);
            ico.setImageResource(icon);
            ico.setColorFilter(ContextCompat.getColor(activity, R.color.zyro_cyan));
            LinearLayout.LayoutParams iLp = new LinearLayout.LayoutParams(dpToPx(22), dpToPx(22));
            iLp.rightMargin = dpToPx(14);
            inner.addView(ico, iLp);
        }

        LinearLayout textGroup = new LinearLayout(activity);
        textGroup.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 gives the text column all the space the icon and chevron
        // leave, which pushes the chevron to the right edge.
        LinearLayout.LayoutParams tgLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textGroup.setLayoutParams(tgLp);

        TextView titleTv = new MaterialTextView(activity, null);
        titleTv.setText(title);
        titleTv.setTextSize(15f);
        titleTv.setTextColor(ContextCompat.getColor(activity, R.color.zyro_white));
        textGroup.addView(titleTv);

        // A null or empty subtitle adds no second line, so the card shows only the title at its
        // top-padded height.
        if (subtitle != null && !subtitle.isEmpty()) {
            MaterialTextView subTv = new MaterialTextView(activity, null);
            subTv.setText(subtitle);
            subTv.setTextSize(12f);
            subTv.setTextColor(ContextCompat.getColor(activity, R.color.zyro_muted));
            LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sLp.topMargin = dpToPx(2);
            subTv.setLayoutParams(sLp);
            textGroup.addView(subTv);
        }
        inner.addView(textGroup);

        if (click != null) {
            ImageView arrow = new ImageView(activity);
            arrow.setImageResource(R.drawable.ic_chevron_right_pro);
            arrow.setColorFilter(ContextCompat.getColor(activity, R.color.zyro_muted));
            LinearLayout.LayoutParams aLp = new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16));
            inner.addView(arrow, aLp);
        }

        card.addView(inner);
        container.addView(card);
    }

    /**
     * Reads the current fields and posts them with the user's credentials; the response goes to a
     * SettingsResultCallback of kind 2.
     */
    public final void saveSettings() {
        AppFunctions appFunctions = this.appFunctions;
        String customDns = this.customDns;
        // The wifi warning is sent as the string "1" or "0", not as a boolean.
        String wifiWarnValue = wifiWarn ? "1" : "0";
        String splitMode = this.splitMode;
        String splitApps = this.splitApps;
        SettingsResultCallback callback = new SettingsResultCallback(this, 2);
        JsonObject request = ZyroApi.createRequest(AppConstant.API_SAVE_SETTINGS);
        ZyroApi.addCredentials(request, appFunctions);
        // Null fields are replaced before sending: customDns and splitApps by an empty string, and
        // splitMode by "off", matching the field defaults.
        request.addProperty("custom_dns",  customDns == null ? "" : customDns);
        request.addProperty("wifi_warn",   wifiWarnValue);
        request.addProperty("split_mode",  splitMode == null ? "off" : splitMode);
        request.addProperty("split_apps",  splitApps == null ? "" : splitApps);
        ZyroApi.postRequest(request, callback);
    }
}
