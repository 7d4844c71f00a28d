// Stand-in for the billing library's purchase (billing is not rebuilt here). The stand-in
// client sells nothing, so it never hands one out.
package com.android.billingclient.api;

import java.util.List;

public interface Purchase {

    /** The product ids that the purchase holds. */
    List<String> b();

    /** The purchase state: 1 purchased. */
    int c();

    /** The purchase token. */
    String d();

    /** Whether the purchase is acknowledged. */
    boolean f();
}
