package com.lanrevio.mathacademy.interfaces;

/**
 * Interface callback for the solution dialog fragment
 */

public interface SolutionDialogListener {

    /**
     * isRewarded is passed from the dialog, and the listener decides what to grant.
     */
    void onSolutionClicked(final boolean isRewarded);

    void onSolutionViewCreated();
}
