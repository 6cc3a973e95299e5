/*
 * Supplies a fixed Roboto Slab Bold asset path to TextViewCustomFont, whatever the locale; the
 * constructors only delegate, and TagViewOld uses it for its number badge.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewRobotoSlabBold extends TextViewCustomFont {
    /************
     * ATTRIBUT *
     ************/
    private static final String PATH_FONT = "font/RobotoSlab-Bold.ttf";


    /****************
     * CONSTRUCTORS *
     ****************/
    public TextViewRobotoSlabBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewRobotoSlabBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoSlabBold(Context context) {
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
        return PATH_FONT;
    }
}
