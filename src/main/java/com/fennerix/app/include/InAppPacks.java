/*
 * Runs the subscription purchase flow with the Play Billing library and sends completed purchases
 * to the backend for verification. The constructor collects up to four configured product ids.
 * onBillingSetupFinished queries owned subscriptions and product details, and launchPurchaseFlow
 * starts checkout for one ProductDetails. Purchases from the billing listener pass through
 * processPurchase and verifyPurchase, which posts an encoded request whose answer goes to
 * PaymentVerificationCallback. Flags shared across these calls (disposed, connecting,
 * restoreInProgress, restoreFeedback) block overlapping connections and restores and decide
 * whether messages reach the user.
 */
package com.fennerix.app.include;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;

import de.blinkt.openvpn.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class InAppPacks implements PurchasesUpdatedListener, BillingClientStateListener {
    public final BillingClient billingClient;
    /**
     * Built once in the constructor; it is empty when no config is loaded or every configured id
     * is blank, and then no details query is sent.
     */
    public final ImmutableList productList;
    /**
     * Checked at the start of most entry points and callbacks so that none of them act once it is
     * set; volatile, so a write is seen by every thread that reads it.
     */
    public volatile boolean disposed;
    public final ArrayList productDetails;
    /**
     * Holds keys of the form profileId:purchaseToken for purchases being or already verified; the
     * synchronized wrapper makes each add and remove an atomic call.
     */
    public final Set processedTokens = Collections.synchronizedSet(new HashSet());
    public boolean connecting;
    /**
     * While true, restorePurchases refuses to start another query; in this class it is cleared
     * only when the query call throws or the service disconnects.
     */
    public boolean restoreInProgress;
    public Object pendingAction;
    public Object pendingUpdate;
    /**
     * Trimmed product ids, used to drop duplicates while building productList and to ignore
     * purchases of any other product.
     */
    public final HashSet productIds = new HashSet();
    public final RestoreFeedback restoreFeedback = new RestoreFeedback();
    public final AppFunctions appFunctions;
    public final AppCompatActivity activity;

    public interface BillingResultHandler {
        void onResult(String token);
    }

    public interface ProductDetailsListener {
        void onProductDetails(ArrayList<ProductDetails> productDetails);
    }

    /**
     * This object serves as both the purchase listener and, later, the connection listener, and
     * pending one-time purchases are enabled; no connection is started here.
     */
    public InAppPacks(AppCompatActivity activity) {
        this.appFunctions = new AppFunctions(activity);
        this.activity = activity;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        this.productDetails = new ArrayList();
        ImmutableList.Builder builder = ImmutableList.builder();
        if (AppConstant.mainRP != null) {
            addProductId(builder, AppConstant.mainRP.getProductIdOne());
            addProductId(builder, AppConstant.mainRP.getProductIdTwo());
            addProductId(builder, AppConstant.mainRP.getProductIdThree());
            addProductId(builder, AppConstant.mainRP.getProductIdFour());
        }
        this.productList = builder.build();
    }

    /** Hex SHA-256 of the prefixed profile id, used as the obfuscated account id. */
    public static String hashProfileId(String profileId) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(android.support.v4.media.a_2.A("acme-play-account:", profileId).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte value : digest) {
            hex.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return hex.toString();
    }

    /**
     * Null and blank ids are skipped and ids are trimmed, so " pro " and "pro" count once;
     * productIds.add returns false for a repeat, so each id is queried a single time as a
     * subscription.
     */
    public final void addProductId(ImmutableList.Builder builder, String productId) {
        if (productId != null && !productId.trim().isEmpty()) {
            String value = productId.trim();
            if (this.productIds.add(value)) {
                builder.add(QueryProductDetailsParams.Product.newBuilder().setProductId(value).setProductType("subs").build());
            }
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (!disposed) {
            // Response code 0 is OK; an OK result with a null purchase list falls through to the
            // generic payment_failed message.
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    processPurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                handleItemAlreadyOwned();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                showErrorMessage(R.string.payment_canceled);
            } else {
                showErrorMessage(R.string.payment_failed);
            }
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // Cleared before the disposed check, so a later startConnection can try again even after a
        // failed setup.
        this.connecting = false;
        if (!disposed) {
            if (billingResult.getResponseCode() != 0) {
                showErrorMessage(R.string.payment_setup_failed);
                return;
            }
            showMessage(AppConstant.billingReadyMessage);
            // Owned subscriptions are queried first; productDetails is then emptied before a fresh
            // details query, so it keeps no entries from an earlier connection.
            restorePurchases();
            this.productDetails.clear();
            if (!productList.isEmpty()) {
                this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(this.productList).build(),
                        new com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2(this, 8));
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Both flags are reset so the next connectOrRestore can reconnect and an interrupted
        // restore does not block later ones.
        this.connecting = false;
        this.restoreInProgress = false;
        showErrorMessage(R.string.payment_setup_failed);
    }

    /**
     * Requires a signed-in user; when the client is not ready, the restore happens in
     * onBillingSetupFinished once the connection completes.
     */
    public final void connectOrRestore() {
        if (!disposed && appFunctions.isLoggedIn()) {
            if (this.billingClient.isReady()) {
                restorePurchases();
            } else {
                startConnection();
            }
        }
    }

    public final void restorePurchases() {
        if (!disposed && !restoreInProgress && appFunctions.isLoggedIn()) {
            String profileId = appFunctions.getProfileId();
            String authToken = appFunctions.getAuthToken();
            RestoreFeedback feedback = restoreFeedback;
            long now = SystemClock.elapsedRealtime();
            // Unrequested restores for the same profile run at most once a minute
            if (!feedback.feedbackRequested && profileId.equals(feedback.lastProfileId)
                    && now - feedback.lastRestoreAt < 60000L) {
                return;
            }
            // A restore the user asked for always runs; otherwise, e.g. lastRestoreAt 10000 and
            // now 50000 for the same profile is skipped since 40000 < 60000. Both fields are
            // updated before the query so the next call measures from this one.
            feedback.lastProfileId = profileId;
            feedback.lastRestoreAt = now;
            // Set before the async query so overlapping calls return early; the catch undoes it
            // because no callback follows a throw.
            this.restoreInProgress = true;
            try {
                this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                        new ConsentPurchaseCallback(this, profileId, authToken));
            } catch (Exception e) {
                this.restoreInProgress = false;
                showErrorMessage(R.string.payment_setup_failed);
                String str = AppConstant.logTag;
            }
        }
    }

    public final void launchPurchaseFlow(ProductDetails value) {
        // Three gates apply in order: a signed-in user with non-empty profile id and token,
        // billing verification configured, and at least one subscription offer; each failure shows
        // its own message.
        if (!this.appFunctions.isLoggedIn() || this.appFunctions.getProfileId().isEmpty() || this.appFunctions.getAuthToken().isEmpty()) {
            this.appFunctions.showOnUiThread(this.activity.getString(R.string.login_required_payment));
        } else if (AppConstant.mainRP != null && AppConstant.mainRP.isBillingVerificationReady()) {
            if (value != null && value.getSubscriptionOfferDetails() != null && !value.getSubscriptionOfferDetails().isEmpty()) {
                try {
                    // The user asked for this action, so the next non-progress message passed to
                    // showErrorMessage is shown.
                    restoreFeedback.feedbackRequested = true;
                    ImmutableList.Builder builder = ImmutableList.builder();
                    BillingFlowParams.ProductDetailsParams.Builder productDetails = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(value);
                    // Only the first offer of the product is used; its token selects the plan
                    // offered at checkout.
                    productDetails.setOfferToken(value.getSubscriptionOfferDetails().get(0).getOfferToken());
                    builder.add(productDetails.build());
                    // The account is tagged with the hashed profile id instead of the raw one;
                    // hashProfileId can throw, which the catch reports as try_again.
                    BillingFlowParams build = BillingFlowParams.newBuilder().setProductDetailsParamsList(builder.build()).setObfuscatedAccountId(hashProfileId(appFunctions.getProfileId())).build();
                    int resultCode = this.billingClient.launchBillingFlow(activity, build).getResponseCode();
                    // Only the immediate launch result is handled here; OK means the checkout
                    // screen opened, and the final outcome arrives later in onPurchasesUpdated.
                    switch (resultCode) {
                        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                            showErrorMessage(R.string.payment_setup_failed);
                            return;
                        case BillingClient.BillingResponseCode.OK:
                            return;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            showErrorMessage(R.string.payment_canceled);
                            return;
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            showErrorMessage(R.string.purchase_verification_failed);
                            return;
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            showErrorMessage(R.string.payment_setup_failed);
                            return;
                        case BillingClient.BillingResponseCode.ERROR:
                            showErrorMessage(R.string.payment_setup_failed);
                            return;
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            handleItemAlreadyOwned();
                            return;
                        default:
                            showErrorMessage(R.string.payment_setup_failed);
                            return;
                    }
                } catch (Exception e) {
                    String str = AppConstant.logTag;
                    showErrorMessage(R.string.try_again);
                }
            } else {
                this.appFunctions.showOnUiThread(activity.getString(R.string.premium_not_configured));
            }
        } else {
            this.appFunctions.showOnUiThread(this.activity.getString(R.string.verification_missing));
        }
    }

    public final void processPurchase(Purchase purchase) {
        try {
            // Only purchases of exactly one known product are handled, and anything else is
            // ignored without a message; state 2 is PENDING and is reported but not verified,
            // while state 1 is PURCHASED and still needs a non-empty token.
            if (purchase != null && purchase.getProducts().size() == 1 && productIds.contains(purchase.getProducts().get(0))) {
                if (purchase.getPurchaseState() == 2) {
                    showErrorMessage(R.string.payment_pending);
                    return;
                }
                boolean isValidPurchase = false;
                if (purchase.getPurchaseState() == 1) {
                    isValidPurchase = !TextUtils.isEmpty(purchase.getPurchaseToken());
                }
                if (isValidPurchase) {
                    verifyPurchase(purchase);
                } else {
                    showErrorMessage(R.string.purchase_data_error);
                }
            }
        } catch (Exception e) {
            String str = AppConstant.logTag;
        }
    }

    public final void verifyPurchase(Purchase purchase) {
        if (!disposed && appFunctions.isLoggedIn() && !appFunctions.getAuthToken().isEmpty() && !purchase.getProducts().isEmpty()) {
            // The key ties a purchase token to the current profile, e.g. p1:tokA; when add returns
            // false, a repeated callback or restore for that purchase is not sent again.
            String processingKey = appFunctions.getProfileId() + ":" + purchase.getPurchaseToken();
            if (!processedTokens.add(processingKey)) {
                showErrorMessage(R.string.purchase_already_processed);
                return;
            }
            String profileId = appFunctions.getProfileId();
            String authToken = appFunctions.getAuthToken();
            try {
                // The request starts from the serialized fields of a new AppAPI and gains method
                // name, user, auth token, product, purchase token, type and package name before
                // AppAPI.encode is applied to the JSON text.
                JsonObject purchase2 = new Gson().toJsonTree(new AppAPI()).getAsJsonObject();
                purchase2.addProperty(AppConstant.methodNameKey, AppConstant.paymentMethodName);
                purchase2.addProperty(AppConstant.userIdKey, profileId);
                purchase2.addProperty("token", authToken);
                purchase2.addProperty(AppConstant.productIdKey, purchase.getProducts().get(0));
                purchase2.addProperty(AppConstant.purchaseTokenKey, purchase.getPurchaseToken());
                purchase2.addProperty(AppConstant.productTypeKey, "subs");
                purchase2.addProperty("packageName", activity.getPackageName());

                ((ApiInterface) ApiClient.getInstance().getApiService()).getPayment(AppAPI.encode(purchase2.toString())).enqueue(
                        new PaymentVerificationCallback(this, profileId, authToken, processingKey));
                return;
            } catch (RuntimeException e) {
                // Removing the key lets the same purchase be verified again after this failure.
                processedTokens.remove(processingKey);
                showErrorMessage(R.string.purchase_verification_failed);
            }
        }
    }

    /**
     * Marks the result as one the user should see, then either asks for login or restores,
     * directly when the client is ready and otherwise after connecting.
     */
    public final void handleItemAlreadyOwned() {
        if (!this.disposed) {
            this.restoreFeedback.feedbackRequested = true;
            if (!appFunctions.isLoggedIn()) {
                showErrorMessage(R.string.purchase_already_owned_login_required);
                return;
            }
            showErrorMessage(R.string.purchase_restore_required);
            if (this.billingClient.isReady()) {
                restorePurchases();
            } else {
                showErrorMessage(R.string.item_already_owned_restoring);
                startConnection();
            }
        }
    }

    /**
     * A reload the user asked for: its outcome is shown, then purchases are restored (and, when a
     * connection has to be made first, the pack details queried again) through connectOrRestore.
     */
    public final void reload() {
        this.restoreFeedback.feedbackRequested = true;
        connectOrRestore();
    }

    /** Hands already loaded details (a copy) to the registered details listener, if any. */
    public final void replayProductDetails(ArrayList<ProductDetails> details) {
        if (!disposed && pendingUpdate instanceof ProductDetailsListener) {
            ((ProductDetailsListener) pendingUpdate).onProductDetails(details);
        }
    }

    public final void startConnection() {
        // The connecting flag stops a second startConnection while one is pending; it is cleared
        // in both listener callbacks and when the call throws.
        if (!disposed && !connecting) {
            connecting = true;
            try {
                billingClient.startConnection(this);
            } catch (RuntimeException e) {
                connecting = false;
                showErrorMessage(R.string.payment_setup_failed);
            }
        }
    }

    /**
     * Posts through runOnUiThread, so callers on any thread reach the UI thread.
     */
    public final void showMessage(String message) {
        activity.runOnUiThread(new androidx.core.content.res.a_2(13, this, message));
    }

    public final void showErrorMessage(int messageRes) {
        // Progress notices leave the feedback flag set; any other message consumes it
        boolean keepsFeedback = (messageRes == R.string.purchase_restore_required ||
                messageRes == R.string.item_already_owned_restoring ||
                messageRes == R.string.purchase_already_processed);
        // The flag is read before it is cleared. With it set, payment_failed is shown and clears
        // it, so later messages stay silent until a user action sets it again. Progress notices
        // such as purchase_restore_required leave it set, so the restore's outcome can still be
        // shown.
        boolean shouldShow = this.restoreFeedback.feedbackRequested;
        if (!keepsFeedback) {
            this.restoreFeedback.feedbackRequested = false;
        }
        if (shouldShow) {
            showMessage(activity.getString(messageRes));
            if (!keepsFeedback) {
                activity.runOnUiThread(new androidx.core.content.res.b(this, messageRes, 3));
            }
        }
    }
}
