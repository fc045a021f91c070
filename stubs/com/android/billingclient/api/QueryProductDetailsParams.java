// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (Google Play Billing): the
// products a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private final List<?> productList;

    QueryProductDetailsParams(List<?> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<?> productList;

        Builder() {
        }

        public Builder setProductList(List<?> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            // No check; the library throws when the list is missing or its products differ in
            // type.
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {
        private final String productId;
        private final String productType;

        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                // Accepts nulls; the library throws without an id and type.
                return new Product(productId, productType);
            }
        }
    }
}
