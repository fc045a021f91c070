/*
 * Shows subscription packs for purchase, or a manage view once an entitlement exists. onCreate
 * fills the grid with two placeholder packs taken from string resources. It then wires InAppPacks
 * with this activity as both result handler and product-details listener, and starts the billing
 * connection. When store details arrive, onProductDetails rebuilds the shared packList in the
 * order of productIds and keeps productDetailsList in step, so a selected pack can be turned back
 * into a ProductDetails for launchPurchaseFlow. updateUi picks between the two screen states on
 * create and on every resume, and each resume also reconnects billing or restores purchases.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;
import com.fennerix.app.adapter.PacksAdapter;
import com.fennerix.app.databinding.ActivityBuyCreditsBinding;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InAppPacks;
import com.fennerix.app.include.ZyroLocale;
import com.fennerix.app.list.ProductList;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ActivityBuyPack extends AppCompatActivity implements View.OnClickListener, InAppPacks.BillingResultHandler, InAppPacks.ProductDetailsListener {
    public static final int DEFAULT_FLAG = 0;

    public InAppPacks packs;
    public AppFunctions functions;
    public PacksAdapter adapter;
    public ActivityBuyCreditsBinding binding;
    /**
     * Values compared against each offer's first pricing phase in onProductDetails; their order
     * sets the order of the packs shown, not the order the store returns them in.
     */
    public ArrayList<String> productIds = new ArrayList<>();
    /**
     * The literal None means nothing is selected and makes onClick ask for a plan instead of
     * buying; onCreate presets P1Y to match the preselected yearly placeholder.
     */
    public String selectedProductId = "None";
    /**
     * Raw list of the ProductDetails that matched productIds, appended in the same pass as the
     * packs, so entry i lines up with the pack given id i; null until the first details callback.
     */
    public ArrayList productDetailsList;
    /**
     * The same instance is handed to PacksAdapter, so it is only cleared and refilled in place;
     * assigning a new list would leave the adapter holding the old one.
     */
    public final ArrayList<ProductList> packList = new ArrayList<>();

    @Override
    public final void attachBaseContext(Context newBase) {
        // The saved locale is applied before any resources are resolved, so every getString on
        // this screen uses that language.
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        View root = getLayoutInflater().inflate(2131558428, null, false);
        binding = bindViews(root);
        setContentView(root);
        // Back closes the screen with a slide animation; the callback is tied to this activity's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

        functions = new AppFunctions(this, new androidx.work.impl.model.InertClickListener(27));
        // setSystemUiVisibility replaces the whole flag set, so the light-status-bar flag applied
        // earlier no longer holds after this call; the layout now extends behind the transparent
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        binding.toolbar.setTitle("");
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast with a NullPointerException if installing the toolbar did not yield an action
        // bar.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new GridLayoutManager(2));
        // The adapter receives packList itself, so the placeholders added below show up without
        // building a new adapter.
        adapter = new PacksAdapter(this, packList);
        adapter.setSelectedId(1); // default to the yearly plan
        selectedProductId = "P1Y";
        adapter.listener = new ResultCallbackHandler(ActivityBuyPack.this);
        recyclerView.setAdapter(adapter);
        // Placeholder packs shown until store details arrive: id 0 is monthly and id 1 is yearly,
        // with labels and prices from string resources rather than from the store.
        ProductList monthPack = new ProductList();
        monthPack.setId(0);
        monthPack.setProductId("P1M");
        monthPack.setName(getString(R.string.compare_plan_monthly));
        monthPack.setBillingPeriod("P1M");
        monthPack.setFormattedPrice(getString(R.string.pack_price_monthly));
        packList.add(monthPack);

        ProductList yearPack = new ProductList();
        yearPack.setId(1);
        yearPack.setProductId("P1Y");
        yearPack.setName(getString(R.string.pack_label_12_month));
        yearPack.setBillingPeriod("P1Y");
        yearPack.setFormattedPrice(getString(R.string.pack_price_yearly));
        packList.add(yearPack);
        adapter.h(packList.size());

        productIds = new ArrayList<>();
        // Four store ids in display order; onProductDetails walks them in the outer loop and the
        // store results in the inner loop.
        Collections.addAll(productIds, AppConstant.M1, AppConstant.M6, AppConstant.M12, AppConstant.Y1);

        InAppPacks inAppPacks = new InAppPacks(this);
        packs = inAppPacks;
        // Both listeners are attached before any cached details are handed over or the connection
        // starts, so the first callbacks already reach this activity.
        inAppPacks.pendingAction = this;
        inAppPacks.pendingUpdate = this;
        // Hand over product details that were already loaded.
        ArrayList cachedDetails = inAppPacks.productDetails;
        if (!cachedDetails.isEmpty()) {
            // A copy is posted, so later changes to the cache do not alter the list the runnable
            // delivers.
            ArrayList detailsCopy = new ArrayList<>(cachedDetails);
            inAppPacks.activity.runOnUiThread(new androidx.core.content.res.a_2(14, inAppPacks, detailsCopy));
        }
        // Started after the cached hand-off is queued; connection results come back through
        // onProductDetails and onResult.
        packs.startConnection();

        // The secondary button and the header image share one listener class, told apart by the
        // mode number passed in.
        binding.secondaryButton.setOnClickListener(new BuyPackClickListener(ActivityBuyPack.this, 0));
        binding.actionButton.setOnClickListener(this);
        binding.headerImage.setOnClickListener(new BuyPackClickListener(ActivityBuyPack.this, 1));

        // Sets the first screen state from the stored entitlement, before any store response.
        updateUi();
    }

    // Looks up the layout's views and fails on the first one that is missing.
    private static ActivityBuyCreditsBinding bindViews(View root) {
        ImageView headerImage = ViewBindings.findChildViewById(root, 2131361925);
        if (headerImage == null) throw missingView(root, 2131361925);
        MaterialButton secondaryButton = ViewBindings.findChildViewById(root, 2131361931);
        if (secondaryButton == null) throw missingView(root, 2131361931);
        MaterialTextView actionButton = ViewBindings.findChildViewById(root, 2131361937);
        if (actionButton == null) throw missingView(root, 2131361937);
        // These views are only checked for presence and are not kept in the binding.
        if (ViewBindings.findChildViewById(root, 2131362250) == null) throw missingView(root, 2131362250);
        if (ViewBindings.findChildViewById(root, 2131362309) == null) throw missingView(root, 2131362309);
        RecyclerView recyclerView = ViewBindings.findChildViewById(root, 2131362342);
        if (recyclerView == null) throw missingView(root, 2131362342);
        MaterialToolbar toolbar = ViewBindings.findChildViewById(root, 2131362466);
        if (toolbar == null) throw missingView(root, 2131362466);
        if (ViewBindings.findChildViewById(root, 2131362484) == null) throw missingView(root, 2131362484);
        if (ViewBindings.findChildViewById(root, 2131362503) == null) throw missingView(root, 2131362503);
        if (ViewBindings.findChildViewById(root, 2131362504) == null) throw missingView(root, 2131362504);
        if (ViewBindings.findChildViewById(root, 2131362514) == null) throw missingView(root, 2131362514);
        TextView textView = ViewBindings.findChildViewById(root, 2131362515);
        if (textView == null) throw missingView(root, 2131362515);
        // The root itself is cast to ConstraintLayout and becomes the binding's root view.
        return new ActivityBuyCreditsBinding((ConstraintLayout) root, headerImage, secondaryButton, actionButton,
                recyclerView, toolbar, textView);
    }

    private static NullPointerException missingView(View root, int id) {
        // The message carries the resource name, not the numeric id, so the failing layout entry
        // can be identified.
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** Switches between the subscribe and manage states. */
    public final void updateUi() {
        // Guard for a call made before onCreate has set up the binding and AppFunctions.
        if (binding == null || functions == null) return;
        // Either the global unlock flag or a stored entitlement switches the screen to its manage
        // state.
        boolean havePack = AppConstant.isPremium || functions.hasEntitlement();
        if (!havePack) {
            // Purchase state: the grid, plan label, cancel view and store note are all shown, and
            // the action button is labelled to subscribe and routed to onClick.
            binding.toolbar.setTitle(R.string.pack_marketing_title);
            View grid = findViewById(R.id.recyclerViewAllCredits);
            if (grid != null) grid.setVisibility(View.VISIBLE);
            View planLabel = findViewById(R.id.tvCreditPlanLabel);
            if (planLabel != null) planLabel.setVisibility(View.VISIBLE);
            View cancel = findViewById(R.id.cancel_acc);
            if (cancel != null) cancel.setVisibility(View.VISIBLE);
            View trust = findViewById(R.id.storeNote);
            if (trust != null) trust.setVisibility(View.VISIBLE);
            binding.actionButton.setText(R.string.buy_credits_subscribe_button);
            binding.actionButton.setOnClickListener(this);
        } else {
            binding.toolbar.setTitle(R.string.buy_credits_manage_title);
            // Manage state: optional views are looked up by id, and each is touched only when
            // present and of the expected type.
            View headline = findViewById(R.id.tvHeadline);
            View subtitle = findViewById(R.id.tvSubtitle);
            if (headline instanceof android.widget.TextView) {
                ((android.widget.TextView)headline).setText(R.string.buy_credits_manage_title);
            }
            if (subtitle instanceof android.widget.TextView) {
                String playState = null;
                SharedPreferences p = functions.prefs;
                // The renewal-cancelled wording is used only while a Play subscription is active
                // and the stored cancelled flag is set; otherwise the generic manage subtitle
                // appears.
                if (functions.isPlaySubscriptionActive() && p.getBoolean("playRenewalCancelled", false)) {
                    // Read as epoch milliseconds and formatted as a medium date with a short time
                    // in the default locale; with no stored value it reads as 0.
                    long exp = p.getLong("playSubscriptionExpiry", 0L);
                    String when = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(exp));
                    playState = functions.activity.getString(R.string.buy_credits_play_renewal_cancelled, when);
                }
                ((android.widget.TextView)subtitle).setText(
                    playState != null ? playState : getString(R.string.buy_credits_manage_subtitle));
            }
            View grid = findViewById(R.id.recyclerViewAllCredits);
            if (grid != null) grid.setVisibility(View.GONE);
            View planLabel = findViewById(R.id.tvCreditPlanLabel);
            if (planLabel != null) planLabel.setVisibility(View.GONE);
            View trust = findViewById(R.id.storeNote);
            if (trust != null) trust.setVisibility(View.GONE);

            // Only an active Play subscription gets the manage label and listener mode 2. For
            // other entitlements the cancel view is hidden, and the action button keeps its
            // earlier text and listener.
            if (functions.isPlaySubscriptionActive()) {
                View cancel = findViewById(R.id.cancel_acc);
                if (cancel != null) cancel.setVisibility(View.VISIBLE);
                binding.actionButton.setText(R.string.buy_credits_manage_button);
                binding.actionButton.setOnClickListener(new BuyPackClickListener(ActivityBuyPack.this, 2));
            } else {
                View cancel = findViewById(R.id.cancel_acc);
                if (cancel != null) cancel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only a click from the cancel_acc view acts; any other view routed here is ignored.
        if (view.getId() == R.id.cancel_acc) {
            if (!selectedProductId.equalsIgnoreCase("None")) {
                // Looks for the store details whose product id equals the selection, ignoring
                // case. It stays -1 when details never loaded or nothing matches, as with the
                // preset P1Y before any store response, unless a product has that id.
                int selectedProductIndex = -1;
                if (productDetailsList != null) {
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        if (((ProductDetails) productDetailsList.get(i)).c.equalsIgnoreCase(selectedProductId)) {
                            selectedProductIndex = i;
                            break;
                        }
                    }
                }
                if (selectedProductIndex == -1) {
                    functions.showOnUiThread(getString(R.string.purchase_failed));
                    return;
                }
                // The purchase runs through InAppPacks; its outcome arrives later through
                // onResult.
                packs.launchPurchaseFlow((ProductDetails) productDetailsList.get(selectedProductIndex));
            } else {
                functions.showOnUiThread(getString(R.string.select_plan));
            }
        }
    }

    @Override
    public final void onProductDetails(ArrayList arrayList) {
        // Details that arrive after the screen starts finishing are dropped.
        if (!isFinishing() && !isDestroyed()) {
            // Reset on every delivery, even an empty one, so onClick only ever matches details
            // from the latest response.
            productDetailsList = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper());
            if (!arrayList.isEmpty()) {
                final ArrayList<ProductList> filteredPacks = new ArrayList<>();
                int id = 0;
                // For each wanted id in order, the first store product whose first offer's first
                // pricing phase has that value (ignoring case) is taken, and the inner scan stops.
                // With productIds [M1, M6, M12, Y1] and only M1 and Y1 matched, the result is M1
                // as id 0 and Y1 as id 1, whatever order the store used.
                for (int i = 0; i < productIds.size(); i++) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        ProductDetails productDetails = (ProductDetails)arrayList.get(j);
                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                        ProductList creditList;
                        // Products without subscription offers are skipped, since no pricing phase
                        // can be read from them.
                        if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                            ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase)((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).b.a.get(0);
                            String productId = productDetails.c;
                            if (pricingPhase.c.equalsIgnoreCase((String)productIds.get(i))) {
                                productDetailsList.add(productDetails);
                                creditList = new ProductList();
                                creditList.setId(id);
                                creditList.setProductId(productId);
                                creditList.setName(productDetails.f);
                                creditList.setBillingPeriod(pricingPhase.c);
                                creditList.setFormattedPrice(pricingPhase.a);
                                creditList.setPriceCurrencyCode(pricingPhase.b);
                                filteredPacks.add(creditList);
                                id++;
                                break;
                            }
                        }
                    }
                }
                // If nothing matched, the placeholder or earlier packs stay on screen while
                // productDetailsList stays empty.
                if (!filteredPacks.isEmpty()) {
                    packList.clear();
                    packList.addAll(filteredPacks);
                    // Selection moves to the first matched pack, and the adapter is told index 0
                    // so both agree.
                    selectedProductId = ((ProductList)packList.get(0)).getProductId();
                    adapter.setSelectedId(0);
                    // The visible refresh is posted to the UI thread.
                    runOnUiThread(new ActionRunnable(ActivityBuyPack.this, 1));
                }
            }
        }
    }

    @Override
    public final void onResult(String productId) {
        // Handling is posted to the UI thread with the reported product id, since the calling
        // thread is not known here.
        runOnUiThread(new BuyPackRefreshRunnable(ActivityBuyPack.this, productId));
    }

    @Override
    public final void onDestroy() {
        InAppPacks inAppPacks = packs;
        if (inAppPacks != null) {
            // The shared InAppPacks is marked disposed and its restore feedback is stopped before
            // the billing client is released.
            inAppPacks.disposed = true;
            inAppPacks.restoreFeedback.feedbackRequested = false;
            // Any exception from releasing the client is caught, so super.onDestroy always runs.
            try {
                BillingClient billingClient = inAppPacks.billingClient;
                if (billingClient != null) {
                    billingClient.a();
                }
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-evaluated on every return, because the entitlement may have changed while the screen
        // was in the background.
        updateUi();
        if (packs != null) {
            // The reconnect or restore runs after the UI refresh; the null check covers a resume
            // without InAppPacks set up.
            packs.connectOrRestore();
        }
    }
}
