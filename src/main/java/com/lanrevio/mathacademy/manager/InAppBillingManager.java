/*
 * Defines the Play store product ids and builds a cached list of in-app items. It also stores
 * per-product currency and price in the app preferences, along with a paid-user flag. The four
 * hint tiers pair an id with a number of indications, and the solution product comes last;
 * getHintsInAppItems depends on that order. cacheSkuDetails writes price and currency under keys
 * built from the product id, and the getters read them back.
 */
package com.lanrevio.mathacademy.manager;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.model.item.InAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for in app billing
 */

public class InAppBillingManager {
    public static final String INAPP_ID_PRODUCT_SOLUTION = "products.solution";
    public static final String INAPP_ID_INDICATIONS_TIER_1 = "products.hints.tier_1";
    public static final String INAPP_ID_INDICATIONS_TIER_2 = "products.hints.tier_2";
    public static final String INAPP_ID_INDICATIONS_TIER_3 = "products.hints.tier_3";
    public static final String INAPP_ID_INDICATIONS_TIER_4 = "products.hints.tier_4";

    /**
     * Indications granted by each hint tier; paired with the matching ids in getInAppItems.
     */
    public static final int INAPP_ID_VALUE_TIER_1 = 12;
    public static final int INAPP_ID_VALUE_TIER_2 = 36;
    public static final int INAPP_ID_VALUE_TIER_3 = 90;
    public static final int INAPP_ID_VALUE_TIER_4 = 240;

    public static final String GG_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Built on the first getInAppItems call and reused afterwards.
     */
    private static List<InAppItem> _inAppItemList;
    public static final String PREF_PAID_USER = "paid_user";

    /**
     * In-app items available on Google Play
     *
     * @return a list of inappitems
     */
    public static List<InAppItem> getInAppItems() {
        if (_inAppItemList == null) {
            _inAppItemList = new ArrayList<>();
            _inAppItemList.add(new InAppItem(INAPP_ID_INDICATIONS_TIER_1, INAPP_ID_VALUE_TIER_1));
            _inAppItemList.add(new InAppItem(INAPP_ID_INDICATIONS_TIER_2, INAPP_ID_VALUE_TIER_2));
            _inAppItemList.add(new InAppItem(INAPP_ID_INDICATIONS_TIER_3, INAPP_ID_VALUE_TIER_3));
            _inAppItemList.add(new InAppItem(INAPP_ID_INDICATIONS_TIER_4, INAPP_ID_VALUE_TIER_4));
            // The solution product is added last and carries no indication value;
            // getHintsInAppItems drops it by position.
            _inAppItemList.add(new InAppItem(INAPP_ID_PRODUCT_SOLUTION));
        }
        return _inAppItemList;
    }

    public static List<InAppItem> getHintsInAppItems() {
        getInAppItems();
        // Drops the last element, the solution: of five items this returns the four tiers, as a
        // subList view backed by the cached list.
        return _inAppItemList.subList(0, _inAppItemList.size() - 1);

    }

    /**
     * Save in sharedpref the currency and the price of a product
     *
     * @param productId productId
     * @param currency  currency
     * @param price     price
     */
    public static void cacheSkuDetails(String productId, String currency, double price) {
        // Keys take the product id, e.g. currency_products.hints.tier_1 and
        // price_products.hints.tier_1; both writes go out in one commit.
        AppController.editorApp.putString(String.format("currency_%s", productId), currency);
        // The price is narrowed to float because SharedPreferences has no double type.
        AppController.editorApp.putFloat(String.format("price_%s", productId), (float) price);
        AppController.editorApp.commit();
    }

    public static String getCurrency(final String productId) {
        // When nothing was cached this returns the text "NULL", and getPrice returns 0.
        return AppController.prefsApp.getString(String.format("currency_%s", productId), "NULL");
    }

    public static float getPrice(final String productId) {
        return AppController.prefsApp.getFloat(String.format("price_%s", productId), 0.0f);
    }

    public static void setPaidUser() {
        // Writes only while the flag is unset; once true it stays true.
        if (AppController.prefsApp.getBoolean(PREF_PAID_USER, false) == false) {
            AppController.editorApp.putBoolean(PREF_PAID_USER, true).commit();
        }
    }

    public static boolean isPaidUser() {
        return AppController.prefsApp.getBoolean(PREF_PAID_USER, false);
    }
}
