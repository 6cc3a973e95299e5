package com.lanrevio.mathacademy.interfaces;

/**
 * Interface callback for the select locale dialog fragment
 */

public interface SelectLocaleDialogListener {

    /**
     * Called once the user confirms a choice in the locale dialog.
     */
    void onSelectLocaleValidate();
}
