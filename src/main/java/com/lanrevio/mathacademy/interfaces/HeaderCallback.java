package com.lanrevio.mathacademy.interfaces;

/**
 * Fragment callbacks for the header
 */

public interface HeaderCallback {

    /**
     * Replaces the title shown in the host's header with this text.
     */
    void updateHeader(final String title);

}
