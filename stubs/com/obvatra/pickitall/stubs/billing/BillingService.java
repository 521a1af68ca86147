package com.obvatra.pickitall.stubs.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store's billing service, which is not part of this build. It answers unpaid:
 * nothing is owned, no product details are known, and every purchase fails with a reason.
 * <p>
 * Only tests can set it paid: the fields below are package-private, and the test-side helper
 * com.obvatra.pickitall.stubs.billing.PaidStore (src/test/java) sets them, e.g.
 * PaidStore.setPaid("sub_year") before an activity starts and PaidStore.reset() after the test.
 * While paid, the given items are owned and a purchase succeeds.
 */
public class BillingService {

    static boolean sPaid;
    static final Set<String> sOwned = new HashSet<>();
    /** Product details JSON by item, as the store hands them. */
    static final Map<String, String> sDetails = new HashMap<>();

    public List<String> getOwnedItems() {
        return sPaid ? new ArrayList<>(sOwned) : new ArrayList<String>();
    }

    /**
     * @return the item's product details as JSON, or null when the store has none
     */
    public String getSkuDetails(String sku) {
        return sPaid ? sDetails.get(sku) : null;
    }

    /**
     * The store would show its purchase screen over the activity.
     *
     * @return null when the item was bought, otherwise the reason it was not
     */
    public String purchase(Activity activity, String sku) {
        if (!sPaid) {
            return "Billing service unavailable";
        }
        sOwned.add(sku);
        return null;
    }
}
