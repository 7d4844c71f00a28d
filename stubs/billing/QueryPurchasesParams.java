// Stand-in for the billing library's owned-purchases query (billing is not rebuilt here). The
// stand-in owns nothing of any product type, so the type is not kept.
package billing;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        public Builder b(String productType) {
            return this;
        }

        public QueryPurchasesParams a() {
            return new QueryPurchasesParams();
        }
    }
}
