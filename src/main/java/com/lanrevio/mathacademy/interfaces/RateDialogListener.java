package com.lanrevio.mathacademy.interfaces;

/**
 * Interface callback for the rate dialog fragment
 */

public interface RateDialogListener {

    /**
     * Each method matches one of the rate dialog's three choices.
     */
    void onRateApp();

    void onLaterRateApp();

    void onNoRateApp();
}
