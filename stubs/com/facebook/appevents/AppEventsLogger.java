/*
 * Stand-in for the Facebook SDK's app events: the events are kept and logged.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    static final List<String> sEvents = new ArrayList<>();

    /**
     * Events only go into sEvents and the log here, whereas the Facebook SDK sends them to
     * Facebook.
     */
    private static void keep(String event) {
        synchronized (sEvents) {
            sEvents.add(event);
        }
        Log.d(FacebookSdk.TAG, "event " + event);
    }

    public static void activateApp(Context context) {
        keep("activateApp");
    }

    public static void deactivateApp(Context context) {
        keep("deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        keep(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        keep(eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        keep("purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
    }
}
