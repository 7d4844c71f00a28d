// Stand-in for the billing library's product description (billing is not rebuilt here).
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String a() {
        return productId;
    }

    public String b() {
        return productType;
    }
}
