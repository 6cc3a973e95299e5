/*
 * Shrinks the text of a bold-font TextView until it fits its padded box and its line limit. The
 * largest size is whatever setTextSize last set, or the size read in the constructor. Changes of
 * text, view size or max lines rerun resizeText. It steps down from that largest size one pixel at
 * a time and applies the first size whose layout fits. A flag keeps the size applied by resizeText
 * from being taken as a new largest size.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView in the Roboto Slab Bold font whose text shrinks until it fits within its max lines and
 * its size. The size set with setTextSize is the largest one used.
 */
public class AutoResizeTextViewRobotoSlabBold extends TextViewCustomFont {
    private static final String PATH_FONT = "font/RobotoSlab-Bold.ttf";
    /**
     * Lower bound of the search, checked before each step. A largest size of 20.5 px can therefore
     * step down to 7.5 px, and a largest size of 8 px or less is used as is.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float mMaxTextSize;
    private boolean mResizing;

    public AutoResizeTextViewRobotoSlabBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Until this line mMaxTextSize is 0, so any resizeText call made by the TextView
        // constructor returns without touching the size.
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextViewRobotoSlabBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextViewRobotoSlabBold(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Skipped while resizeText applies its own result, so the fitted size never replaces the
        // largest size.
        if (!mResizing) {
            mMaxTextSize = getTextSize();
            resizeText();
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    /**
     * Lowers the text size one pixel at a time, from the largest size, until the text fits.
     */
    private void resizeText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        CharSequence text = getText();
        // Before the first layout, width and height are 0, so nothing is sized until onSizeChanged
        // runs.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            return;
        }

        // A copy of the view's paint, so trial sizes don't change the paint that draws the text.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Example: with a largest size of 40 px and text that fits from 33 px, sizes 40 down to 33
        // are tried, eight layouts.
        while (size > MIN_TEXT_SIZE_PX && !fits(text, paint, size, width, height)) {
            size -= 1f;
        }

        mResizing = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mResizing = false;
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // With no max lines set, getMaxLines is Integer.MAX_VALUE, so only the height limits the
        // size.
        return layout.getLineCount() <= getMaxLines() && layout.getHeight() <= height;
    }
}
