package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ******************************************************************************
 * Extend this class if you want to use font
 * type Roboto Slab Bold in your buttons and add a color filter when the button is pressed.
 * ******************************************************************************
 */
public class ButtonAutoBackgroundRobotoSlabBold extends ButtonAutoBackgroundCustomFont {

    /**
     * Read by getFontPath() during the base-class constructor, before instance fields are set, so
     * it has to stay a static constant.
     */
    private static final String PATH_FONT = "font/RobotoSlab-Bold.ttf";

    public ButtonAutoBackgroundRobotoSlabBold(Context context) {
        super(context);
    }

    public ButtonAutoBackgroundRobotoSlabBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonAutoBackgroundRobotoSlabBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
