/*
 * Stand-in for the store app's billing service, which these machines do not have. It lists the
 * products' prices from catalogue.properties beside it, and answers every purchase unpaid.
 * Nothing in the app, its start or a setting can change that: only code of this package (the
 * tests' helper) may set sPaid, and then purchases go through.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class BillingService {

    public interface BillingListener {
        void onProductPurchased(String productId);

        void onPurchaseFailed(String productId);
    }

    private static final String TAG = "BillingStandIn";

    static boolean sPaid;

    private final BillingListener mListener;
    private final Properties mCatalogue = new Properties();

    public BillingService(Context context, String licenseKey, BillingListener listener) {
        mListener = listener;
        try (InputStream in = BillingService.class.getResourceAsStream("catalogue.properties")) {
            mCatalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            Log.w(TAG, "no catalogue: " + e);
        }
    }

    /**
     * @return the product's price from the catalogue ("0.99 EUR"), or null if it lists none
     */
    public SkuDetails getSkuDetails(String productId) {
        String entry = mCatalogue.getProperty(productId);
        if (entry == null) {
            return null;
        }
        String[] priceAndCurrency = entry.trim().split("\\s+");
        return new SkuDetails(productId, Double.parseDouble(priceAndCurrency[0]), priceAndCurrency[1]);
    }

    public void purchase(Activity activity, final String productId) {
        final boolean paid = sPaid;
        Log.d(TAG, "purchase " + productId + (paid ? ": paid" : ": unpaid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    mListener.onProductPurchased(productId);
                } else {
                    mListener.onPurchaseFailed(productId);
                }
            }
        });
    }
}
