/*
 * Shows the privacy policy text from AppConstant.mainRP inside a WebView under a toolbar with a
 * back arrow, and loads a banner ad into the bannerPrivacy container. onCreate checks the binding,
 * sets window flags and WebView settings, then builds and loads the HTML and hides the loading
 * card. mainRP must already be set before this screen opens.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.fennerix.app.R;
import com.fennerix.app.databinding.BannerAdBinding;
import com.fennerix.app.databinding.ToolbarBinding;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroLocale;

import java.util.Objects;

public class PrivacyActivity extends AppCompatActivity {

    public static final int initialState = 0;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Applies the saved UI language to the base context. */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        View rootView = getLayoutInflater().inflate(R.layout.activity_privacy, null, false);
        BannerAdBinding bannerBinding = null;
        View loadingCard = null;
        Toolbar toolbar = null;
        WebView view = null;
        // Each lookup runs only if the one before it succeeded, and missingId is set to the id
        // about to be looked up. So view stays null on any failure, and the message names the
        // first missing view.
        int missingId = R.id.bannerPrivacy;
        View bannerView = ViewBindings.findChildViewById(rootView, R.id.bannerPrivacy);
        if (bannerView != null) {
            bannerBinding = BannerAdBinding.bind(bannerView);
            missingId = R.id.cvLoading;
            loadingCard = ViewBindings.findChildViewById(rootView, R.id.cvLoading);
            if (loadingCard != null) {
                missingId = R.id.toolbar;
                View toolbarView = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if (toolbarView != null) {
                    toolbar = ToolbarBinding.bind(toolbarView).toolbar;
                    missingId = R.id.webCard;
                    if (ViewBindings.findChildViewById(rootView, R.id.webCard) != null) {
                        missingId = R.id.webview;
                        view = ViewBindings.findChildViewById(rootView, R.id.webview);
                    }
                }
            }
        }
        // Checking view alone is enough: it is assigned last, only after bannerView, loadingCard,
        // toolbarView and webCard were all found.
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
        }

        ConstraintLayout clView = (ConstraintLayout) rootView;
        setContentView(clView);

        AppFunctions appFunctions = new AppFunctions(this, new MultiActionListener(2));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        toolbar.setTitle(R.string.privacy_policy);
        getDelegate().setSupportActionBar(toolbar);
        // requireNonNull fails at once if setSupportActionBar did not leave an action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        appFunctions.loadBannerAd(bannerBinding.bannerContainer);

        String pp = AppConstant.mainRP.getPrivacyPolicy();
        // A transparent background lets the card behind the WebView show through, and focus is
        // turned off so the WebView does not take key focus.
        view.setBackgroundColor(0x00000000);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
        // The default encoding matches the utf-8 passed to loadDataWithBaseURL below.
        view.getSettings().setDefaultTextEncodingName("UTF-8");
        view.getSettings().setJavaScriptEnabled(false);            // Static privacy content only.
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        view.getSettings().setAllowFileAccess(false);
        view.getSettings().setAllowContentAccess(false);
        view.getSettings().setBlockNetworkLoads(true);             // baseUrl is null; block any remote fetch from odd markup.
        view.getSettings().setBlockNetworkImage(true);
        view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The policy string goes into the body unchanged, styled with the text and link colors
        // from AppConstant and justified.
        String htmlData = "<html><head><style type=\"text/css\">" + "body{\n      font-family: 'Font', serif;\n      font-size: medium;\n      text-align: justify;\n      color:" + AppConstant.textColor + "}" + "a {color:" + AppConstant.linkColor + ";text-decoration:underline" + "}</style></head>" + "<body>" + pp + "</body></html>";
        view.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

        // The loading card is hidden right after the load is queued, not when the page finishes
        // drawing.
        loadingCard.setVisibility(View.GONE);
    }

}
