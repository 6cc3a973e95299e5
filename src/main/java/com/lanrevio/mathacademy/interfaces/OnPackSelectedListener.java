package com.lanrevio.mathacademy.interfaces;

import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;

/**
 * Fragment pack manager callback for home activity manager
 */

public interface OnPackSelectedListener {

    /**
     * Callback for when an pack and level has been selected.
     */
    void onPackSelected(final Pack pack, final Level level);
}
