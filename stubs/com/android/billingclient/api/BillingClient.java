// Stand-in for the store's billing client (billing is not rebuilt here). There is no store to
// buy from: it connects, describes the products asked for, ends every purchase flow without a
// purchase, acknowledges what it is handed and owns no purchases, so the app stays unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.AcknowledgePurchaseParams;
import billing.BillingClientStateListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesParams;

public final class BillingClient {

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepts pending purchases; there are none here. */
        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResult.OK, "connected"));
    }

    /** Whether the client is connected. */
    public boolean c() {
        return ready;
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResult.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesListener.onPurchasesUpdated(
                new BillingResult(BillingResult.USER_CANCELED, "no store: the flow ended without a purchase"), null);
        return new BillingResult(BillingResult.OK, "flow launched");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResult.OK, "acknowledged"));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK, ""), Collections.emptyList());
    }
}
