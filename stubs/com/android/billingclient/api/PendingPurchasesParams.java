// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Google Play Billing).
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            // Never throws; the library requires enableOneTimeProducts first.
            return new PendingPurchasesParams();
        }
    }
}
