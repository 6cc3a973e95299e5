/*
 * Sends analytics events through the Facebook AppEventsLogger: app activation, profile activation,
 * tutorial display, level completion, indication spending and purchases. Public methods build a
 * parameter Bundle and hand it to one private sender, which picks the logEvent overload. Purchases
 * are the exception and call logPurchase directly. Level-related events pack the pack index, level
 * index and selected locale ISO code into one string, and purchase events add the stored current
 * location. A flag in the app preferences lets the first-purchase event fire only while that flag
 * is unset.
 */
package com.lanrevio.mathacademy.manager;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.utils.AppLog;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Manage AppEvent for Facebook
 */

public class AppEventFacebookManager {
    /**
     * App-preference flag set once the first-purchase event has been logged.
     */
    private static final String PREF_FIRST_PURCHASE_SEND = "first_purchase_send";

    /**
     * Init FB event
     */
    public static void fbActivateApp(final Context context) {
        AppEventsLogger.activateApp(context);
    }


    /**
     * Deactivate app event logging
     */
    public static void fbDeactivateApp(final Context context) {
        AppEventsLogger.deactivateApp(context);
    }


    /**
     * Generic event for facebook
     *
     * @param context context
     * @param event   name of the event
     * @param value   value to sum, 0 if none
     * @param param   optional event parameters
     */
    private static void sendAppEventFb(Context context, String event, double value, Bundle param) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        // A zero value counts as no value, so an event whose real value is 0 is logged without
        // one; for example, value 0 with params goes to logEvent(event, params).
        if (param == null && value == 0) {
            logger.logEvent(event);
        } else if (param == null && value != 0) {
            logger.logEvent(event, value);
        } else if (param != null && value == 0) {
            logger.logEvent(event, param);
        } else {
            logger.logEvent(event, value, param);
        }
    }

    private static void sendAppEventFb(Context context, String event, Bundle param) {
        // Passing 0 selects the overloads that carry no value.
        sendAppEventFb(context, event, 0, param);
    }

    public static void sendProfile(final Context context, final String profile) {
        Bundle params = new Bundle(1);
        params.putString("profile", profile);
        sendAppEventFb(context, "ActivateProfile", params);
    }

    public static void sendDisplayOrderTutoPopup(final Context context, final int packIndex, final int levelIndex) {
        Bundle params = new Bundle(1);
        // fb_level joins pack, level and locale; pack 2, level 5 with locale fr gives "2 - 5 -
        // fr". A locale must already be selected.
        params.putString("fb_level", String.format("%d - %d - %s", packIndex, levelIndex, SettingsManager.getLocaleSelected().getIso()));
        sendAppEventFb(context, "display_tuto_order", params);


    }

    /**
     * Send an event to facebook when the player reach a level
     */
    public static void sendLevelAchievedEvent(final Context context, final int packIndex, final int levelIndex, final int credit, final int levelId, final int packId) {
        AppLog.d("sendLevelAchievedEvent");
        // The Bundle size is only a starting capacity; the locale is sent both inside fb_level and
        // on its own.
        Bundle params = new Bundle(5);
        params.putString("fb_level", String.format("%d - %d - %s", packIndex, levelIndex, SettingsManager.getLocaleSelected().getIso()));
        params.putInt("indications", credit);
        params.putInt("level_id", levelId);
        params.putInt("pack_id", packId);
        params.putString("locale", SettingsManager.getLocaleSelected().getIso());
        sendAppEventFb(context, "fb_mobile_level_achieved", params);
    }

    /**
     * Send an event to facebook when the player spends one indication
     */
    public static void sendSpendCreditEvent(final Context context, final int packIndex, final int levelIndex) {
        AppLog.d("sendSpendCreditEvent");
        Bundle params = new Bundle(2);
        params.putString("fb_content_id", "indications");
        params.putString("fb_content_type", "currency");
        params.putString("fb_level", String.format("%d - %d - %s", packIndex, levelIndex, SettingsManager.getLocaleSelected().getIso()));

        // Value 1 counts one indication per call, so the logger can sum spending.
        sendAppEventFb(context, "fb_mobile_spent_credits", 1, params);
    }

    /**
     * Send an event for puchase
     *
     * @param context
     * @param productId      productId
     * @param currencyPrice  currencyPrice
     * @param priceToSend    priceToSend
     * @param levelProgesion a String that describe the progression
     */
    public static void sendPurchaseEvent(final Context context, final String productId, final String currencyPrice, float priceToSend, final String levelProgesion) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle(4);
        params.putInt("fb_num_items", 1);
        params.putString("fb_content_id", productId);
        params.putString("fb_content_type", "in-app");
        params.putString("location", AppManager.getCurrentLocation());
        // With no currency code, nothing is logged: neither the purchase nor the first-purchase
        // event. Currency.getInstance expects an ISO 4217 code and throws IllegalArgumentException
        // for an unknown one.
        if (currencyPrice != null) {
            logger.logPurchase(BigDecimal.valueOf(priceToSend), Currency.getInstance(currencyPrice), params);
            // Called after every purchase; the first-purchase method itself decides whether to
            // send.
            sendFirstPurchaseEvent(context, productId, currencyPrice, priceToSend, levelProgesion);
        }
    }

    /**
     * Send first purchase event, only once
     */
    private static void sendFirstPurchaseEvent(final Context context, final String productId, final String currencyPrice, float priceToSend, final String levelProgesion) {
        if (AppController.prefsApp.getBoolean(PREF_FIRST_PURCHASE_SEND, false) == false) {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);

            Bundle params = new Bundle(6);
            params.putString("fb_content_id", productId);
            params.putString("fb_content_type", "in-app");
            params.putString("fb_currency", currencyPrice);
            params.putInt("fb_num_items", 1);
            params.putString("location", AppManager.getCurrentLocation());
            // progression carries the caller's description of how far the player has got.
            params.putString("progression", levelProgesion);

            logger.logEvent("FirstPurchase", priceToSend, params);
            AppLog.d("send first purchase event");

            // The flag is written only after logging and committed at once, so later purchases
            // skip this block.
            AppController.editorApp.putBoolean(PREF_FIRST_PURCHASE_SEND, true).commit();

        }
    }
}
