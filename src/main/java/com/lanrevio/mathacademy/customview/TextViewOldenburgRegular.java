/*
 * Picks the font asset for a TextViewCustomFont: Roboto Regular when the selected locale's ISO
 * code is "tr" or "ru", otherwise Oldenburg Regular. TagViewOld uses it for its word box.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrevio.mathacademy.manager.SettingsManager;

public class TextViewOldenburgRegular extends TextViewCustomFont {
    /************
     * ATTRIBUT *
     ************/
    private static final String PATH_FONT = "font/Oldenburg-Regular.ttf";
    private static final String PATH_FONT_SPECIAL_LOCALE = "font/Roboto-Regular.ttf";


    /****************
     * CONSTRUCTORS *
     ****************/
    public TextViewOldenburgRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewOldenburgRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOldenburgRegular(Context context) {
        super(context);
    }

    /*******
     * API *
     *******/
    /**
     * @return the Font path of the TextView
     */
    @Override
    protected String getFontPath() {
        // A null selected locale falls back to Oldenburg. The ISO comparison ignores case, and the
        // locale is read again for each check.
        return SettingsManager.getLocaleSelected() != null &&
                ("tr".equalsIgnoreCase(SettingsManager.getLocaleSelected().getIso()) ||
                        "ru".equalsIgnoreCase(SettingsManager.getLocaleSelected().getIso()))
                ?
                PATH_FONT_SPECIAL_LOCALE
                :
                PATH_FONT;
    }
}
