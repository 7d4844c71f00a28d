/*
 * Base activity that sells and restores a single in-app product for removing ads. onCreate builds
 * the billing client and connects it. When setup returns b() of 0, the product details are queried
 * and the first entry is kept in skuDetails, which purchaseRemoveAds needs before it can launch a
 * purchase flow. Purchase updates go through purchaseListener to onPurchasesUpdated, which
 * acknowledges new purchases or, on code 7, queries owned purchases again; restorePurchases runs a
 * similar query. Each granting path sets premium on OverlayController, shows a toast and then
 * calls the subclass's onAdsRemoved.
 */
package com.dev.assistivetouch.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dev.assistivetouch.R;

import billing.AcknowledgePurchaseParams;
import billing.BillingClientStateListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesParams;

import collect.ProductDetailsParamsLists;
import collect.ProductLists;

import app.panel.OverlayController;

import java.util.List;

/**
 * Subclasses implement onAdsRemoved, which runs only after premium has already been set.
 */
public abstract class RemoveAdsActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Null until connectBilling runs in onCreate, which is why the purchase and restore paths
     * check it first.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Set only by onSkuDetailsResponse, so it stays null until the product query answers;
     * purchaseRemoveAds shows the failure toast until then.
     */
    private ProductDetails skuDetails;

    /**
     * Held in a field and handed to the builder in connectBilling; every purchase update is
     * forwarded to onPurchasesUpdated.
     */
    private final PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    private void querySkuDetails() {
        // The query names one product, and ownsRemoveAds matches the same id string, so the two
        // must change together.
        List<QueryProductDetailsParams.Product> skuList = ProductLists.of(QueryProductDetailsParams.Product
                .a()
                .b("com.dev.assistivetouch.removeads")
                .c("inapp")
                .a());
        QueryProductDetailsParams skuDetailsParams = QueryProductDetailsParams.a()
                .b(skuList).a();
        billingClient.queryProductDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    private void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<ProductDetails> skuDetails) {
        // The parameter shadows the field, hence the explicit this; an empty list or a non-zero
        // b() leaves the field unchanged.
        if (billingResult.b() == 0 && skuDetails.size() > 0) {
            // Only the first entry is kept, since the query asked for one product.
            this.skuDetails = skuDetails.get(0);
            Log.d("InAppPurchased", "SKU Detail = " + this.skuDetails.a() + " - " + this.skuDetails.b());
        }
    }

    private void handlePurchase(Purchase purchase) {
        // 1: purchased
        if (purchase.c() == 1) {
            // A purchase whose f() is true is left alone; premium is granted in
            // onAcknowledgeResponse, not here.
            if (!purchase.f()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.b()
                                .b(purchase.d())
                                .a();
                if (billingClient != null) {
                    // The outcome is handled by onAcknowledgeResponse.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAcknowledgeResponse(billingResult));
                }
            }
        }
    }

    private void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Three outcomes: b() of 0 with a non-empty list, b() of 7, and everything else, including
        // 0 with a null or empty list, which shows the failure toast.
        if (billingResult.b() == 0
                && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.b() == 7) {
            // 7: item already owned, treated as a restore
            if (billingClient != null) {
                // Grants premium only if ownsRemoveAds finds the product among the owned
                // purchases; otherwise it shows the same failure toast as below.
                billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.a()
                                .b("inapp")
                                .a(), (result, owned) -> {
                            if (result.b() == 0 && ownsRemoveAds(owned)) {
                                OverlayController.getInstance(getApplicationContext()).setPremium(true);
                                Toast.makeText(getApplicationContext(), "Restore successful! Ads will be removed.", Toast.LENGTH_LONG).show();
                                onAdsRemoved();
                            } else {
                                Toast.makeText(getApplicationContext(), "Purchase Failure!", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        } else {
            Toast.makeText(getApplicationContext(), "Purchase Failure!", Toast.LENGTH_LONG).show();
        }
    }

    private void onAcknowledgeResponse(com.android.billingclient.api.BillingResult billingResult) {
        // A non-zero result does nothing, with no toast.
        if (billingResult.b() == 0) {
            OverlayController.getInstance(getApplicationContext()).setPremium(true);
            Toast.makeText(getApplicationContext(), "Purchase successful! Ads will be removed.", Toast.LENGTH_LONG).show();
            onAdsRemoved();
        }
    }

    /**
     * Null gives false; a match needs state 1 and the product id in b().
     */
    private boolean ownsRemoveAds(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            // 1: purchased
            if (purchase.c() == 1 && purchase.b().contains("com.dev.assistivetouch.removeads")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-zero result and a result with no matching purchase both end in the empty-history
     * toast.
     */
    private void onRestoreHistory(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingResult.b() == 0) {
            if (ownsRemoveAds(purchaseList)) {
                OverlayController.getInstance(getApplicationContext()).setPremium(true);
                Toast.makeText(getApplicationContext(), "Restore purchase successful!", Toast.LENGTH_LONG).show();
                onAdsRemoved();
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Empty Purchase History!", Toast.LENGTH_LONG).show();
    }

    /**
     * Package-private, so subclasses must sit in this same package.
     */
    abstract void onAdsRemoved();

    private void connectBilling() {
        billingClient = com.android.billingclient.api.BillingClient
                .newBuilder(RemoveAdsActivity.this)
                .setListener(purchaseListener)
                .b()
                .a();

        // The product query starts only from this callback, so if setup does not return 0,
        // skuDetails stays null and purchases cannot start.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void purchaseRemoveAds() {
        // The premium flag is checked first, so an owner is never sent into a new purchase flow.
        if (OverlayController.getInstance(getApplicationContext()).isPremium()) {
            Toast.makeText(this, "You already purchase before!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Needs the client, the loaded product details and c() to be true; otherwise it shows a
        // toast.
        if (billingClient != null && skuDetails != null && billingClient.c()) {
            List<BillingFlowParams.ProductDetailsParams> skuList = ProductDetailsParamsLists.of(BillingFlowParams.ProductDetailsParams
                    .a()
                    .b(skuDetails)
                    .a());
            BillingFlowParams flowParams = BillingFlowParams
                    .a()
                    .b(skuList).a();
            com.android.billingclient.api.BillingResult responseCode = billingClient.launchBillingFlow(RemoveAdsActivity.this, flowParams);
            Log.d("InAppPurchased", responseCode.toString() + " - " + responseCode.a());
        } else {
            Toast.makeText(this, "Billing Client initialized failure", Toast.LENGTH_SHORT).show();
        }
    }

    public void restorePurchases() {
        // Does nothing if billing was never built.
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.a()
                            .b("inapp")
                            .a(), (billingResult, purchases) -> onRestoreHistory(billingResult, purchases));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes portrait, tints the navigation bar and sets the entry animation before connecting
        // billing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.parseColor("#f3f3f3"));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        connectBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // b() is called only when c() is true.
        if (billingClient != null && billingClient.c()) {
            billingClient.b();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs the exit animation whenever the activity pauses.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
    }
}
