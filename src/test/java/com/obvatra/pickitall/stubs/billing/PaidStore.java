package com.obvatra.pickitall.stubs.billing;

/**
 * Test-side switch of the billing stand-in: only tests can set it paid. Call reset() after each
 * test that set it, since the stand-in's state is static.
 */
public final class PaidStore {

    private PaidStore() {
    }

    /** The store answers paid: the given items are owned and purchases succeed. */
    public static void setPaid(String... ownedSkus) {
        reset();
        BillingService.sPaid = true;
        for (String sku : ownedSkus) {
            BillingService.sOwned.add(sku);
        }
    }

    /** Product details JSON the paid store hands for an item. */
    public static void putDetails(String sku, String json) {
        BillingService.sDetails.put(sku, json);
    }

    /** Back to unpaid: nothing owned, no product details. */
    public static void reset() {
        BillingService.sPaid = false;
        BillingService.sOwned.clear();
        BillingService.sDetails.clear();
    }
}
