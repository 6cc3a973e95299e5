/*
 * Stand-in for the store's product details: price and currency from the catalogue.
 */
package com.android.vending.billing;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Keeps a product's price and currency, and formats the price text in the default locale.
 */
public class SkuDetails {

    public final String productId;
    public final double priceValue;
    public final String currency;
    public final String priceText;

    SkuDetails(String productId, double priceValue, String currency) {
        this.productId = productId;
        this.priceValue = priceValue;
        this.currency = currency;
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        this.priceText = format.format(priceValue);
    }
}
