package com.obvatra.pickitall.common.billing;

import android.app.Activity;
import android.content.Intent;

import com.obvatra.pickitall.common.billing.util.SkuDetails;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.stubs.billing.BillingService;
import com.obvatra.pickitall.utils.DebugLogger;
import com.obvatra.pickitall.utils.thread.CompleteListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the store's billing service which items are owned and what they cost, and buys them. The
 * licence flag in Preferences is set here alone, from what the store says is owned.
 */
public class BillingHelper {

    private static final String SKU_LIFETIME = "lifetime";
    private static final String[] SKUS = {SKU_LIFETIME, "sub_month", "sub_year"};

    private Activity mActivity;
    private final Preferences mPreferences;
    private BillingService mService = new BillingService();

    private final List<String> mOwned = new ArrayList<>();
    private final Map<String, SkuDetails> mDetails = new HashMap<>();

    public BillingHelper(Activity activity, Preferences preferences) {
        mActivity = activity;
        mPreferences = preferences;
    }

    /**
     * Reads the owned items and product details; the listener, if any, is called afterwards.
     */
    public void startSetup(CompleteListener listener) {
        mOwned.clear();
        mOwned.addAll(mService.getOwnedItems());
        mDetails.clear();
        for (String sku : SKUS) {
            String json = mService.getSkuDetails(sku);
            if (json != null) {
                try {
                    mDetails.put(sku, new SkuDetails(json));
                } catch (JSONException e) {
                    DebugLogger.e("Billing: " + e.getMessage());
                }
            }
        }
        updateLicense();
        if (listener != null) {
            listener.complete();
        }
    }

    public boolean isLTPurchased() {
        return isPurchased(SKU_LIFETIME);
    }

    public boolean isPurchased(String sku) {
        return mOwned.contains(sku);
    }

    public SkuDetails getSKUDetails(String sku) {
        return mDetails.get(sku);
    }

    public void buyLicense(String sku, PurchaseCallback callback) {
        String error = mService.purchase(mActivity, sku);
        if (error != null) {
            callback.onPurchaseFailed(error);
            return;
        }
        if (!mOwned.contains(sku)) {
            mOwned.add(sku);
        }
        updateLicense();
        callback.onProductPurchased();
    }

    /**
     * The store's purchase screen would report here; the stand-in answers buyLicense directly, so
     * no result is the store's.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        mService = null;
        mActivity = null;
    }

    private void updateLicense() {
        mPreferences.setLicensed(isLTPurchased() || isPurchased("sub_month") || isPurchased("sub_year"));
    }
}
