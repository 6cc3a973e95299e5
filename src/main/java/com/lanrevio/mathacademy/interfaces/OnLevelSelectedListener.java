package com.lanrevio.mathacademy.interfaces;

import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;

/**
 * Fragment level manager callback for home activity manager
 */

public interface OnLevelSelectedListener {
    /**
     * Callback for when an level has been selected.
     */
    void onLevelSelected(final Level level, final Pack pack);
}
