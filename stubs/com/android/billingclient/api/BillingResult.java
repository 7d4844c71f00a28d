// Stand-in for the billing library's result (billing is not rebuilt here): a response code and
// a message.
package com.android.billingclient.api;

public final class BillingResult {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** The response code: 0 OK, 1 cancelled, 7 already owned. */
    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult " + responseCode;
    }
}
