package com.obvatra.pickitall.common.analytics;

import com.obvatra.pickitall.utils.DebugLogger;

/**
 * Records analytics events through the app's own log under Tag.ANALYTICS; no analytics SDK.
 */
public class Analytics {

    public void trackGA(String category, String action, String label, Long value) {
        DebugLogger.e(DebugLogger.Tag.ANALYTICS, category + " / " + action + " / " + label + " / " + value);
    }

    public void trackPurchase(String sku, String name, double price, String currency) {
        DebugLogger.e(DebugLogger.Tag.ANALYTICS, "Purchase " + sku + " / " + name + " / " + price + " " + currency);
    }
}
