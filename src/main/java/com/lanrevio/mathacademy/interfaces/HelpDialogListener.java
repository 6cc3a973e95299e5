package com.lanrevio.mathacademy.interfaces;

/**
 * Interface callback for the help dialog fragment
 */

public interface HelpDialogListener {

    /**
     * Each method matches one entry of the help dialog.
     */
    void helpHowToPlayOnClick();

    void helpContactUsOnClick();

    void helpBlockedOnClick();
}
