/*
 * Pairs a Locale with a selection flag. The locale is fixed at construction because it has no
 * setter, so only the flag can change afterwards.
 */
package com.lanrevio.mathacademy.model.item;

import com.lanrevio.mathacademy.model.Locale;

/**
 * Locale Item containing a locale and if it is selected or not
 */
public class LocaleItem {

    // ------------------------------------------------------------------------
    // Private Variables
    // ------------------------------------------------------------------------

    private Locale mLocale;
    private boolean mIsSelected;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    /**
     * @param locale
     * @param isSelected
     */
    public LocaleItem(Locale locale, boolean isSelected) {
        // Neither value is checked, so a null locale is stored and later returned by getLocale as
        // given.
        this.mLocale = locale;
        this.mIsSelected = isSelected;
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public Locale getLocale() {
        return mLocale;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    // ------------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------------

    public void setIsSelected(boolean isSelected) {
        // Changes only this item: nothing here clears the flag on other LocaleItem instances, so
        // keeping a single selection falls to the caller.
        mIsSelected = isSelected;
    }
}
