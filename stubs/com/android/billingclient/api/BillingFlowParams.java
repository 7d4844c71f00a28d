// Stand-in for the billing library's purchase-flow parameters (billing is not rebuilt here). The
// stand-in's flow sells nothing, so the product is not kept.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        public Builder b(List<ProductDetailsParams> productDetailsParams) {
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {

        private ProductDetailsParams() {
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            public Builder b(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams a() {
                return new ProductDetailsParams();
            }
        }
    }
}
