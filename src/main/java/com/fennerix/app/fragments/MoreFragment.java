package com.fennerix.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.ProductDetails;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.adapter.MoreAppsAdapter;
import com.fennerix.app.adapter.PacksAdapter;
import com.fennerix.app.databinding.FragmentMoreBinding;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InAppPacks;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.list.MoreAppList;
import com.fennerix.app.list.ProductList;
import com.fennerix.app.response.MoreRP;
import com.fennerix.app.rest.ApiClient;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreFragment extends Fragment implements MoreAppsAdapter.OnAppActionListener, InAppPacks.BillingResultHandler, InAppPacks.ProductDetailsListener {

    /**
     * Created in onCreateView and set to null in onDestroyView; asynchronous callbacks and
     * updatePackVisibility check it before touching views.
     */
    public FragmentMoreBinding binding;
    /**
     * Taken from requireActivity() in setUpViews and, when not null, cast to MainActivity, so this
     * fragment must be hosted by MainActivity.
     */
    public FragmentActivity activity;
    public AppFunctions appFunctions;
    public InAppPacks inAppPacks;
    /**
     * Period codes in preference order; onProductDetails walks this list, so its order decides the
     * order of store packs shown.
     */
    public final ArrayList<String> productIds = new ArrayList<>();
    /**
     * Store details accepted by onProductDetails, kept in the same order as the store-backed
     * packList; purchaseSelectedPack searches it by selectedPeriod.
     */
    public ArrayList<ProductDetails> productDetails = new ArrayList<>();
    /**
     * Starts at the yearly period code, matching the placeholder selected in setUpViews;
     * onProductDetails overwrites it with the first store pack's product id, and the value None
     * blocks purchasing.
     */
    public String selectedPeriod = "P1Y";
    /**
     * Final and shared by reference with packsAdapter, so it is cleared and refilled in place,
     * never replaced.
     */
    public final ArrayList<ProductList> packList = new ArrayList<>();
    /**
     * Backs moreAppsAdapter by reference; loadMoreApps refills it in place.
     */
    public final ArrayList<MoreAppList> moreApps = new ArrayList<>();
    public PacksAdapter packsAdapter;
    public MoreAppsAdapter moreAppsAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // Each lookup sets missingId first, so when a lookup returns null the exception below
        // names exactly that view.
        View view = layoutInflater.inflate(2131558469, viewGroup, false);
        int missingId = 2131361931;
        MaterialButton purchaseButton = ViewBindings.findChildViewById(view, 2131361931);
        if (purchaseButton != null) {
            missingId = 2131361937;
            MaterialTextView restoreText = ViewBindings.findChildViewById(view, 2131361937);
            if (restoreText != null) {
                missingId = 2131361952;
                MaterialCardView primaryCard = ViewBindings.findChildViewById(view, 2131361952);
                if (primaryCard != null) {
                    missingId = 2131361953;
                    MaterialCardView secondaryCard = ViewBindings.findChildViewById(view, 2131361953);
                    if (secondaryCard != null) {
                        missingId = 2131362249;
                        // This scroll view and the text view checked further down must exist but
                        // are not handed to the binding.
                        if (ViewBindings.findChildViewById(view, 2131362249) != null) {
                            missingId = 2131362309;
                            LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(view, 2131362309);
                            if (loadingAnimation != null) {
                                missingId = 2131362339;
                                RecyclerView moreAppsList = ViewBindings.findChildViewById(view, 2131362339);
                                if (moreAppsList != null) {
                                    missingId = 2131362341;
                                    RecyclerView packsList = ViewBindings.findChildViewById(view, 2131362341);
                                    if (packsList != null) {
                                        missingId = 2131362484;
                                        MaterialTextView packsTitle = ViewBindings.findChildViewById(view, 2131362484);
                                        if (packsTitle != null) {
                                            missingId = 2131362505;
                                            MaterialTextView moreAppsTitle = ViewBindings.findChildViewById(view, 2131362505);
                                            if (moreAppsTitle != null) {
                                                missingId = 2131362506;
                                                MaterialTextView moreAppsSubtitle = ViewBindings.findChildViewById(view, 2131362506);
                                                if (moreAppsSubtitle != null) {
                                                    missingId = 2131362512;
                                                    if (ViewBindings.findChildViewById(view, 2131362512) != null) {
                                                        missingId = 2131362515;
                                                        TextView statusText = ViewBindings.findChildViewById(view, 2131362515);
                                                        if (statusText != null) {
                                                            // The root must be a ConstraintLayout; binding is
                                                            // assigned before setUpViews because setUpViews
                                                            // reads it.
                                                            ConstraintLayout layout = (ConstraintLayout) view;
                                                            binding = new FragmentMoreBinding(layout, purchaseButton,
                                                                    restoreText, primaryCard, secondaryCard, loadingAnimation,
                                                                    moreAppsList, packsList, packsTitle, moreAppsTitle,
                                                                    moreAppsSubtitle, statusText);
                                                            return setUpViews(layout);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingIdName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    /**
     * Runs once per created view: fills placeholder packs, attaches the shared billing helper,
     * requests promoted apps and sets click handlers, then returns the same root layout.
     */
    private View setUpViews(ConstraintLayout layout) {
        activity = requireActivity();
        appFunctions = new AppFunctions(activity);

        binding.packsList.setLayoutManager(new GridLayoutManager(2));
        binding.packsList.setFocusable(false);

        // Cleared first because the list is a fragment field that outlives the view; without it a
        // recreated view would show the placeholders twice.
        packList.clear();

        // Placeholder packs with label-only prices from string resources; they stay until
        // onProductDetails finds at least one matching store offer.
        ProductList monthlyPack = new ProductList();
        monthlyPack.setId(0);
        monthlyPack.setProductId("P1M");
        monthlyPack.setName(getString(R.string.monthly));
        monthlyPack.setBillingPeriod("P1M");
        monthlyPack.setFormattedPrice(getString(R.string.Monthly_pack));
        packList.add(monthlyPack);

        ProductList yearlyPack = new ProductList();
        yearlyPack.setId(1);
        yearlyPack.setProductId("P1Y");
        yearlyPack.setName(getString(R.string.annual));
        yearlyPack.setBillingPeriod("P1Y");
        yearlyPack.setFormattedPrice(getString(R.string.annual_pack));
        packList.add(yearlyPack);

        packsAdapter = new PacksAdapter(activity, packList);
        // Selection id 1 is the yearly placeholder, consistent with the initial selectedPeriod.
        packsAdapter.setSelectedId(1);
        packsAdapter.listener = new MoreAppsResultHandler(this);
        binding.packsList.setAdapter(packsAdapter);

        // Cleared and refilled for the same reason as packList; the four period constants fix the
        // matching order.
        productIds.clear();
        Collections.addAll(productIds, AppConstant.FIRST_PACK_PERIOD, AppConstant.SECOND_PACK_PERIOD,
                AppConstant.THIRD_PACK_PERIOD, AppConstant.FOURTH_PACK_PERIOD);

        if (activity != null) {
            MainActivity mainActivity = (MainActivity) activity;
            // The helper lives on MainActivity and is created only once, so every fragment
            // instance attaches to the same billing helper.
            if (mainActivity.inAppPacks == null) {
                mainActivity.inAppPacks = new InAppPacks(mainActivity);
            }
            inAppPacks = mainActivity.inAppPacks;
            // Registered before connectOrRestore so callbacks produced by that call reach this
            // fragment.
            inAppPacks.pendingAction = this;
            inAppPacks.pendingUpdate = this;
            // When details were already loaded they are replayed on the UI thread from a copy, so
            // later changes to the helper's list don't alter what this fragment receives.
            if (!inAppPacks.productDetails.isEmpty()) {
                // Hand already loaded product details to the new listener
                InAppPacks packs = inAppPacks;
                ArrayList<ProductDetails> cachedDetails = new ArrayList<>(packs.productDetails);
                packs.activity.runOnUiThread(() -> packs.replayProductDetails(cachedDetails));
            }
            inAppPacks.connectOrRestore();
        }

        // The click handlers share one class and are told apart by the integer code passed with
        // this fragment.
        binding.purchaseButton.setOnClickListener(new MoreFragmentClickAction(this ,2));
        binding.restoreText.setOnClickListener(new MoreFragmentClickAction(this ,3));
        binding.secondaryCard.setOnClickListener(new MoreFragmentClickAction(this ,4));

        binding.moreAppsList.setLayoutManager(new GridLayoutManager(2));
        binding.moreAppsList.setFocusable(false);
        if (activity != null) {
            // The promoted-apps request carries client info from appFunctions; its result goes to
            // a MoreAppsResultHandler bound to this fragment.
            JsonObject request = ZyroApi.createRequest(AppConstant.ACTION_MORE_APPS);
            ZyroApi.addCredentials(request, appFunctions);
            ZyroApi.postRequest(request, new MoreAppsResultHandler(this));
        }

        binding.primaryCard.setOnClickListener(new MoreFragmentClickAction(this ,5));

        updatePackVisibility();
        return layout;
    }

    @Override
    public void onDestroy() {
        if (inAppPacks != null && inAppPacks.pendingAction == this) {
            inAppPacks.pendingAction = null;
            inAppPacks.pendingUpdate = null;
            inAppPacks.restoreFeedback.feedbackRequested = false;
        }
        super.onDestroy();
    }

    /**
     * Same unhooking as onDestroy, then drops binding so late network or billing callbacks find it null
     * and skip view updates, and the more-apps adapter, so the next view's list gets a new one.
     */
    @Override
    public void onDestroyView() {
        if (inAppPacks != null && inAppPacks.pendingAction == this) {
            inAppPacks.pendingAction = null;
            inAppPacks.pendingUpdate = null;
            inAppPacks.restoreFeedback.feedbackRequested = false;
        }
        binding = null;
        moreAppsAdapter = null;
        super.onDestroyView();
    }

    /**
     * Reconnects billing on every call and re-applies premium visibility; for non-premium users
     * the restore text is reset to its label and to handler code 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (inAppPacks != null) {
            inAppPacks.connectOrRestore();
        }
        if (activity != null && binding != null) {
            updatePackVisibility();
            if (!AppConstant.isPremium) {
                binding.restoreText.setText(R.string.restore);
                binding.restoreText.setOnClickListener(new MoreFragmentClickAction(this ,0));
            }
        }

    }

    /**
     * Ignores deliveries when activity is null or isAdded() is false; otherwise rebuilds
     * productDetails and, if any store product matches a period, replaces the placeholder packs.
     */
    @Override
    public void onProductDetails(ArrayList<ProductDetails> productDetailsList) {
        if (activity == null || !isAdded()) {
            return;
        }

        // Reset before the empty check, so an empty delivery clears earlier details while packList
        // stays as it was.
        productDetails = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        if (productDetailsList.isEmpty()) {
            return;
        }

        ArrayList<ProductList> availablePackList = new ArrayList<>();
        int index = 0;
        // The outer loop over productIds keeps pack order by preference, not store order, and the
        // inner break takes only the first product per period. Example: productIds A, B, C, D and
        // store products with periods B then A give packs A (id 0) and B (id 1); C and D are left
        // out.
        for (int i = 0; i < productIds.size(); i++) {
            for (int j = 0; j < productDetailsList.size(); j++) {
                ProductDetails data = productDetailsList.get(j);
                // Products without subscription offer entries cannot be priced here and are
                // skipped.
                if (data.getSubscriptionOfferDetails() == null || data.getSubscriptionOfferDetails().isEmpty()) {
                    continue;
                }
                // Uses only the first SubscriptionOfferDetails and its first PricingPhase; that
                // phase's c is compared with the period code ignoring case.
                ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase)
                        ((ProductDetails.SubscriptionOfferDetails) data.getSubscriptionOfferDetails().get(0)).b.a.get(0);
                if (pricingPhase.c.equalsIgnoreCase(productIds.get(i))) {
                    productDetails.add(data);

                    ProductList item = new ProductList();
                    // Ids run consecutively from 0 so they line up with the adapter's selection
                    // ids.
                    item.setId(index);
                    item.setProductId(data.c);
                    item.setName(data.f);
                    item.setBillingPeriod(pricingPhase.c);
                    item.setFormattedPrice(pricingPhase.a);
                    item.setPriceCurrencyCode(pricingPhase.b);

                    availablePackList.add(item);
                    index++;
                    break;
                }
            }
        }

        // Placeholders are replaced only when something matched; the first pack becomes selected
        // and selectedPeriod takes its product id, which purchaseSelectedPack later matches
        // against productDetails.
        if (!availablePackList.isEmpty()) {
            packList.clear();
            packList.addAll(availablePackList);
            selectedPeriod = packList.get(0).getProductId();
            packsAdapter.setSelectedId(0);
            // Posted through the main-looper Handler, so the adapter refresh runs on the UI thread
            // whatever thread delivered the details.
            handler.post(packsAdapter::notifyDataSetChanged);
        }
    }

    /**
     * Does nothing when binding is null, so callbacks arriving after onDestroyView can still call it.
     */
    public void updatePackVisibility() {
        if (binding == null) {
            return;
        }
        int visibility = AppConstant.isPremium ? View.GONE : View.VISIBLE;
        binding.packsTitle.setVisibility(visibility);
        binding.packsList.setVisibility(visibility);
        binding.restoreText.setVisibility(visibility);
    }

    /**
     * Checks in order: helper present, not premium, a pack chosen. It buys the product whose c
     * equals selectedPeriod ignoring case; with no match it buys the first loaded product, and
     * with none loaded it shows a not-found message. Example: selectedPeriod still holds the
     * yearly placeholder code and no store product's c equals it, so the first store product is
     * bought.
     */
    public void purchaseSelectedPack() {
        if (activity == null || inAppPacks == null) {
            return;
        }
        if (AppConstant.isPremium) {
            return;
        }
        if (selectedPeriod.equalsIgnoreCase("None")) {
            appFunctions.showOnUiThread(getString(R.string.please_select_a_pack));
            return;
        }

        int index = -1;
        if (productDetails != null) {
            for (int i = 0; i < productDetails.size(); i++) {
                if (productDetails.get(i).c.equalsIgnoreCase(selectedPeriod)) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            if (productDetails == null || productDetails.isEmpty()) {
                appFunctions.showOnUiThread(getString(R.string.product_not_found));
                return;
            }
            inAppPacks.launchPurchaseFlow(productDetails.get(0));
            return;
        }

        inAppPacks.launchPurchaseFlow(productDetails.get(index));
    }

    /**
     * Blocked with a message for the restricted profile id; otherwise derives a package name,
     * shows the loading animation and sends an install request handed to an ApiReplyHandler
     * built from this fragment and the app.
     */
    @Override
    public void onOpen(MoreAppList moreAppData) {
        if (activity == null) {
            return;
        }
        if (AppConstant.RESTRICTED_PROFILE_ID.equals(appFunctions.getProfileId())) {
            appFunctions.showOnUiThread(getString(R.string.owner));
            return;
        }

        String packageName = moreAppData.getPackageName();
        // With no package name, takes the text after the first id= in the link, cut at the next
        // ampersand; a link ending in ?id=com.example.app&hl=en yields com.example.app.
        if ((packageName == null || packageName.isEmpty()) && moreAppData.getLink() != null && moreAppData.getLink().contains("id=")) {
            packageName = moreAppData.getLink().substring(moreAppData.getLink().indexOf("id=") + 3);
            if (packageName.contains("&")) {
                packageName = packageName.substring(0, packageName.indexOf("&"));
            }
        }

        binding.loadingAnimation.setVisibility(View.VISIBLE);
        String signature = moreAppData.getSignature();
        ApiReplyHandler resultCallback = new ApiReplyHandler(2, this, moreAppData);
        JsonObject request = ZyroApi.createRequest(AppConstant.ACTION_INSTALL_APP);
        ZyroApi.addCredentials(request, appFunctions);
        // Null values become empty strings so each property is always present in the request.
        request.addProperty("package_name", packageName == null ? "" : packageName);
        request.addProperty("install_referrer", "utm_source=sampleapp");
        request.addProperty("signature", signature == null ? "" : signature);
        ZyroApi.postRequest(request, resultCallback);
    }

    /**
     * Prefers the link and falls back to the package name; package-like targets try the store app
     * first, everything else must parse as an HTTPS URI. Any failure, including the
     * IllegalArgumentException thrown below, ends in the invalid-link message.
     */
    @Override
    public void onInstall(MoreAppList moreAppData) {
        if (moreAppData == null || activity == null) {
            return;
        }
        String link = moreAppData.getLink();
        if (link == null || link.trim().isEmpty()) {
            link = moreAppData.getPackageName();
        }
        try {
            if (link == null || link.trim().isEmpty()) {
                appFunctions.showOnUiThread(getString(R.string.link_not_available));
            } else {
                String target = link.trim();
                // A bare package name opens the store app first, then falls back to the web store
                boolean isPkg = target.length() <= 255 && target.matches("[A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z][A-Za-z0-9_]*)+");
                if (isPkg) {
                    try {
                        // Returns as soon as the store intent starts; if startActivity throws, the
                        // target is rewritten to the web store page and continues through the
                        // HTTPS path.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target)));
                        return;
                    } catch (Exception e) {
                        target = "https://play.google.com/store/apps/details?id=" + target;
                    }
                }
                // A target without a scheme gets the https scheme prefixed; a null result from
                // parseHttpsUri is treated as an invalid link.
                String urlToParse = target.contains("://") ? target : "https://" + target;
                Uri validHttpsUri = AppFunctions.parseHttpsUri(urlToParse);
                if (validHttpsUri == null) {
                    throw new IllegalArgumentException("HTTPS URL required");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, validHttpsUri));
            }
        } catch (Exception e) {
            appFunctions.showOnUiThread(getString(R.string.invalid_link_or_package_name));
        }
    }

    /**
     * Shows every result except RESULT_SILENT in the status text and re-applies pack visibility in
     * every case, so the views follow the current premium flag.
     */
    @Override
    public void onResult(String str) {
        if (activity != null && isAdded() && binding != null) {
            if (!AppConstant.RESULT_SILENT.equals(str)) {
                binding.statusText.setText(str);
            }
            updatePackVisibility();
            if (str.equalsIgnoreCase(AppConstant.RESULT_SILENT)) {
                updatePackVisibility();
            }
        }
    }

    /**
     * Sends a Gson-serialized AppAPI payload, tagged with the more-apps method and passed through
     * AppAPI.encode, to getMore. The section is shown and filled only for a successful, non-empty
     * list; an empty list, a non-success status or a failed call hides it.
     */
    public void loadMoreApps() {
        if (activity == null || binding == null) {
            return;
        }
        AppAPI appAPI = new AppAPI();
        JsonObject payload = (JsonObject) new Gson().toJsonTree(appAPI);
        payload.addProperty(AppConstant.KEY_METHOD, AppConstant.METHOD_MORE_APPS);
        ApiClient.getInstance().getApiService().getMore(AppAPI.encode(payload.toString())).enqueue(new Callback<MoreRP>() {

            @Override
            public void onResponse(Call<MoreRP> call, Response<MoreRP> response) {
                final ArrayList<MoreAppList> moreAppList = MoreFragment.this.moreApps;
                // The fragment may have lost its activity or view while the call was in flight, so
                // the response is dropped then.
                if (MoreFragment.this.activity == null || !MoreFragment.this.isAdded() || MoreFragment.this.binding == null) {
                    return;
                }
                // Any exception while reading the response is caught, leaving the section as it
                // was.
                try {
                    MoreRP moreRP = response.body();
                    if (moreRP != null && moreRP.getStatus().equals(AppConstant.STATUS_SUCCESS) && moreRP.getMoreAppLists() != null) {
                        // Cleared in place because moreAppsAdapter holds this same list.
                        moreAppList.clear();
                        if (moreRP.getMoreAppLists().isEmpty()) {
                            MoreFragment.this.binding.moreAppsTitle.setVisibility(View.GONE);
                            MoreFragment.this.binding.moreAppsSubtitle.setVisibility(View.GONE);
                            MoreFragment.this.binding.moreAppsList.setVisibility(View.GONE);
                        } else {
                            moreAppList.addAll(moreRP.getMoreAppLists());
                            MoreFragment.this.binding.moreAppsTitle.setVisibility(View.VISIBLE);
                            MoreFragment.this.binding.moreAppsSubtitle.setVisibility(View.VISIBLE);
                            MoreFragment.this.binding.moreAppsList.setVisibility(View.VISIBLE);
                            // The adapter is created on the view's first non-empty response and
                            // only refreshed afterwards.
                            if (MoreFragment.this.moreAppsAdapter == null) {
                                MoreFragment.this.moreAppsAdapter = new MoreAppsAdapter(MoreFragment.this.activity, moreAppList, MoreFragment.this);
                                MoreFragment.this.binding.moreAppsList.setAdapter(MoreFragment.this.moreAppsAdapter);
                            } else {
                                MoreFragment.this.moreAppsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        MoreFragment.this.binding.moreAppsTitle.setVisibility(View.GONE);
                        MoreFragment.this.binding.moreAppsSubtitle.setVisibility(View.GONE);
                        MoreFragment.this.binding.moreAppsList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<MoreRP> call, Throwable th) {
                // Hides the section only when isAdded() is true and the view still exists.
                if (MoreFragment.this.isAdded() && MoreFragment.this.binding != null) {
                    MoreFragment.this.binding.moreAppsTitle.setVisibility(View.GONE);
                    MoreFragment.this.binding.moreAppsSubtitle.setVisibility(View.GONE);
                    MoreFragment.this.binding.moreAppsList.setVisibility(View.GONE);
                }
            }
        });
    }

}
