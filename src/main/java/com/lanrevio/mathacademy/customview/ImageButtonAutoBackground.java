/*
 * Image button that darkens itself while touched. On a press it puts a light-gray lighting filter
 * on its image drawable, or on its background when it has no image. It removes the filter on
 * release, on cancel, or when the finger slides outside the bounds recorded at press time.
 * Construction gives it a transparent background when none is set, and zero padding. Touch
 * handling only changes the filter and then passes the event on to ImageButton, and setPressed
 * ignores presses coming from a pressed parent View.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * *****************************************************************************
 * Simplify the use of ImageButton with custom background.
 * Without a background, the button gets a transparent one.
 * When button is pressed, a color filter is applied on the image, or on the background if there is no image.
 * ******************************************************************************
 */
public class ImageButtonAutoBackground extends ImageButton {

    /**
     * Multiplies each color channel by light gray, which darkens the drawable, and uses the int 1
     * as the add color. It is protected so subclasses can change the pressed look.
     */
    protected ColorFilter mPressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
    /**
     * Button bounds in parent coordinates, captured on ACTION_DOWN and read on ACTION_MOVE; null
     * until the first down arrives.
     */
    private Rect rect;


    public ImageButtonAutoBackground(Context context) {
        super(context);
        init();
    }

    public ImageButtonAutoBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonAutoBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A background supplied by XML or a style is left as is. Zeroing the padding lets the image
     * use the whole view.
     */
    private void init() {
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // The image takes priority: the background is filtered only when getDrawable() is
            // null. A disabled button gets no filter at all.
            if (getDrawable() != null && isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        getDrawable().setColorFilter(mPressedFilter);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to this view, so adding getLeft and getTop
                        // maps them into the same parent coordinates as rect. For example, with
                        // left 100 and width 50, a touch at x 60 gives 160, which is outside
                        // 100..150, so the filter is cleared. Sliding back inside does not restore
                        // it, since only ACTION_DOWN applies the filter.
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            // Remove the filter
                            getDrawable().clearColorFilter();
                            invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        getDrawable().clearColorFilter();
                        invalidate();
                        break;
                }
            }
            else if (getBackground() != null && isEnabled()) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        getBackground().setColorFilter(mPressedFilter);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        getBackground().clearColorFilter();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            // Remove the filter
                            getBackground().clearColorFilter();
                            invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        getBackground().clearColorFilter();
                        invalidate();
                        break;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException, such as a move arriving before any down has set rect, is
            // only printed; the event still reaches super below.
            e.printStackTrace();
        }
        // Returning the superclass result keeps ImageButton's own click and pressed-state
        // handling.
        return super.onTouchEvent(event);
    }

    // We also need to override {@link View#setPressed(boolean)}
    // The event can be generated by the container layout.
    @Override
    public void setPressed(boolean pressed) {
        // If the parent is a View, check if this one is pressed and if it's true keep the filter.
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            // Returning here leaves this view's pressed state unchanged, so a press spread down
            // from the container does not press the button itself. A call with false always
            // reaches super.
            return;
        }
        super.setPressed(pressed);
    }
}
