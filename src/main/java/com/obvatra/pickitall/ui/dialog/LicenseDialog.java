/*
 * Offers license purchases: it shows either a lifetime item or monthly and yearly subscriptions
 * with prices from BillingHelper. Choosing an unbought subscription starts a purchase; the result
 * is sent to analytics and then to an optional PurchaseCallback. Analytics events are sent on
 * open, on selection, and on success or failure.
 */
package com.obvatra.pickitall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.billing.BillingHelper;
import com.obvatra.pickitall.common.billing.PurchaseCallback;
import com.obvatra.pickitall.common.billing.util.SkuDetails;
import com.obvatra.pickitall.utils.Utils;

public class LicenseDialog extends Dialog implements View.OnClickListener {

    private Analytics analytics;
    private BillingHelper mHelper;
    private PurchaseCallback mCallback;

    /**
     * The "Opened" event is sent each time a dialog is constructed, even if it is never shown.
     */
    public LicenseDialog(Context context, BillingHelper helper, Analytics analytics) {
        super(context, R.style.AppDialog);
        this.analytics = analytics;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A color of 0 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_license);

        mHelper = helper;
        analytics.trackGA("Purchase", "Opened", null, null);

        ((TextView) findViewById(R.id.license_text)).setText(R.string.license_text_2);

        // With the lifetime item bought, only that item is shown, disabled. Otherwise each
        // subscription is either disabled and marked bought, or clickable with its price.
        if (mHelper.isLTPurchased()) {
            findViewById(R.id.license_item_lt).setEnabled(false);
            findViewById(R.id.license_item_month).setVisibility(View.GONE);
            findViewById(R.id.license_item_annual).setVisibility(View.GONE);
        } else {
            findViewById(R.id.license_item_lt).setVisibility(View.GONE);
            if (mHelper.isPurchased("sub_month")) {
                findViewById(R.id.license_item_month).setEnabled(false);
                setPrice(R.id.license_item_month_price, "sub_month", true);
            } else {
                findViewById(R.id.license_item_month).setOnClickListener(this);
                setPrice(R.id.license_item_month_price, "sub_month", false);
            }
            if (mHelper.isPurchased("sub_year")) {
                findViewById(R.id.license_item_annual).setEnabled(false);
                setPrice(R.id.license_item_annual_price, "sub_year", true);
            } else {
                findViewById(R.id.license_item_annual).setOnClickListener(this);
                setPrice(R.id.license_item_annual_price, "sub_year", false);
            }
        }
    }

    /**
     * Being bought overrides the price. With no SKU details or no price, "-" is shown; otherwise
     * the price text goes through the ruble-symbol helper.
     */
    private void setPrice(int resId, String sku, boolean bought) {
        TextView textView = (TextView) findViewById(resId);
        SkuDetails details = mHelper.getSKUDetails(sku);
        String price = details != null ? details.getPrice() : null;

        if (bought) {
            textView.setText(R.string.license_bought);
        } else if (price == null) {
            textView.setText("-");
        } else {
            textView.setText(Utils.getSpannableWithRubSymbol(getContext(), price));
        }
    }

    /**
     * Only the two subscription rows map to a SKU; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        String sku;
        if (v.getId() == R.id.license_item_month) {
            sku = "sub_month";
        } else if (v.getId() == R.id.license_item_annual) {
            sku = "sub_year";
        } else {
            return;
        }
        analytics.trackGA("Purchase", "Selected", sku, null);

        // A final copy is needed so the callback can use the SKU.
        final String s = sku;

        mHelper.buyLicense(sku, new PurchaseCallback() {
            @Override
            public void onProductPurchased() {
                // The dialog closes before the analytics and caller are notified.
                dismiss();
                // Analytics
                SkuDetails details = mHelper.getSKUDetails(s);
                String name = details != null ? details.getTitle() : null;
                // Prices come in micros: 149000000 becomes 149.0. With no details the purchase is
                // tracked with a null name, a price of 0 and a null currency.
                double price = details != null ? (double) details.getPriceAmountMicros() / 1000000 : 0;
                String currency = details != null ? details.getPriceCurrencyCode() : null;
                analytics.trackPurchase(s, name, price, currency);

                analytics.trackGA("Purchase", "Purchased", s, null);
                if (mCallback != null) {
                    mCallback.onProductPurchased();
                }
            }

            @Override
            public void onPurchaseFailed(String error) {
                // The error text is added to the event label, e.g. "sub_month (cancelled)".
                analytics.trackGA("Purchase", "Canceled", s + " (" + error + ")", null);
                if (mCallback != null) {
                    mCallback.onPurchaseFailed(error);
                }
            }
        });
    }

    /**
     * Read when a purchase finishes, so it can be set after the dialog is shown; null means only
     * analytics are notified.
     */
    public void setPurchaseCallback(PurchaseCallback callback) {
        mCallback = callback;
    }
}
