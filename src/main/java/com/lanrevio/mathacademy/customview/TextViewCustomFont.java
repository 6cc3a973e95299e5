package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrevio.mathacademy.utils.Typefaces;

/**
 * Base class for text views using a custom font, check {@link TextViewRobotoSlabBold} as example.
 */
public abstract class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context) {
        super(context);
        init();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Runs inside the base constructor, so getFontPath() must not depend on subclass fields.
        if (!isInEditMode() && getFontPath() != null) {
            setTypeface(Typefaces.get(getContext(), getFontPath()));
        }
    }

    /**
     * Return the path to the font you want to use.
     * By example, "font/RobotoSlab-Bold.ttf"
     *
     * @return the font path
     */
    protected abstract String getFontPath();
}
