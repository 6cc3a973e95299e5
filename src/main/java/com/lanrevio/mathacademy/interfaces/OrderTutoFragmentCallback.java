package com.lanrevio.mathacademy.interfaces;

/**
 * Fragment callbacks for the order tutorial
 */

public interface OrderTutoFragmentCallback {
    /**
     * Called when the order tutorial fragment is dismissed.
     */
    void onDismissOrderTutoFragment();

    void onAnimBackgroundColorNumber();
}
