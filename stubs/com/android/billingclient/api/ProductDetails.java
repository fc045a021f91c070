// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing): a store
// product. The store knows no product here, so nothing creates one. Fields under the names the
// app reads: c productId, f name, i subscription offers.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    public final String c;
    public final String f;
    public final List<SubscriptionOfferDetails> i;

    ProductDetails(String productId, String name, List<SubscriptionOfferDetails> offers) {
        this.c = productId;
        this.f = name;
        this.i = offers;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return i;
    }

    /** One subscription offer: b its pricing phases. */
    public static final class SubscriptionOfferDetails {
        public final PricingPhases b;
        private final String offerToken;

        SubscriptionOfferDetails(PricingPhases b, String offerToken) {
            this.b = b;
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    /** The pricing phases of an offer: a the list of phases. */
    public static final class PricingPhases {
        public final List<PricingPhase> a;

        PricingPhases(List<PricingPhase> a) {
            this.a = a;
        }
    }

    /** One phase: a formatted price, b currency code, c billing period (ISO 8601, e.g. "P1M"). */
    public static final class PricingPhase {
        public final String a;
        public final String b;
        public final String c;

        PricingPhase(String formattedPrice, String priceCurrencyCode, String billingPeriod) {
            this.a = formattedPrice;
            this.b = priceCurrencyCode;
            this.c = billingPeriod;
        }
    }
}
