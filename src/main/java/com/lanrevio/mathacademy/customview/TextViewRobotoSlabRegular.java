/*
 * Supplies a fixed Roboto Slab Regular asset path to TextViewCustomFont, whatever the locale; each
 * constructor only passes its arguments on to the parent class.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewRobotoSlabRegular extends TextViewCustomFont {
    /************
     * ATTRIBUT *
     ************/
    private static final String PATH_FONT = "font/RobotoSlab-Regular.ttf";


    /****************
     * CONSTRUCTORS *
     ****************/
    public TextViewRobotoSlabRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewRobotoSlabRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRobotoSlabRegular(Context context) {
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
