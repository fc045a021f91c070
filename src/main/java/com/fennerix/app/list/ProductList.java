/*
 * Plain mutable holder for one purchasable product, filled through setters. Unlike the other list
 * types here, it has no Gson annotations and is not Serializable.
 */
package com.fennerix.app.list;

public class ProductList {

    private int id;
    private String productId;
    private String name;
    private String formattedPrice;
    /**
     * name and priceCurrencyCode have setters but no getters, so this class lets callers write
     * them but not read them back.
     */
    private String priceCurrencyCode;
    private String billingPeriod;

    public final String getBillingPeriod() {
        return this.billingPeriod;
    }

    public final String getFormattedPrice() {
        return this.formattedPrice;
    }

    public final int getId() {
        return this.id;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public final void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }
}
