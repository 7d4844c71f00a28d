// Stand-in for the billing library's acknowledge parameters (billing is not rebuilt here). The
// stand-in acknowledges whatever it is handed, so the token is not kept.
package billing;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        public Builder b(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams();
        }
    }
}
