// Stand-in for the billing library's product query (billing is not rebuilt here).
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the products for a product-details query, built through nested builders and read directly
 * by the stub client.
 */
public final class QueryProductDetailsParams {

    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder b(List<Product> products) {
            this.products = products;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Builds even with a null id or type, unlike the billing library, which throws.
             */
            public Product a() {
                return new Product(productId, productType);
            }
        }
    }
}
