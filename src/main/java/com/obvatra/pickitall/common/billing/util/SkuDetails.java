/*
 * Reads the title, price text, price in micros and currency code from the store's JSON once, in
 * the constructor.
 */
package com.obvatra.pickitall.common.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's product details, read from the JSON the store hands.
 */
public class SkuDetails {

    private final String mTitle;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    /**
     * Throws JSONException when the text is not a JSON object; absent keys give empty strings and
     * a zero amount, since the opt getters fall back instead of throwing.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Millionths of the currency unit: 1990000 means 1.99.
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
