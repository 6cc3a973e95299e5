/*
 * Square thumbnail that fills its area with a gridSize-by-gridSize array of touching circles. Each
 * circle is painted with one of two color resources, picked at random on every draw. The view
 * requests a fixed size from a dimension resource, and setGridSize rescales the radius so the
 * circles span that size.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.mathacademy.R;

import java.util.Random;

/**
 * Draws a grid of circles, each randomly colored with one of two colors.
 */
public class RandomLevelThumb extends View {

    private int mGridSize;
    private int mSize;
    private Paint mOrangePaint;
    private Paint mBluePaint;
    private Paint mRandomPaint;

    private float mRadius;

    private Random mRandom;


    public RandomLevelThumb(Context context) {
        super(context);
        init();
    }

    public RandomLevelThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RandomLevelThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mOrangePaint = new Paint();
        mOrangePaint.setAntiAlias(true);
        mOrangePaint.setStyle(Paint.Style.FILL);
        mOrangePaint.setColor(getResources().getColor(R.color.bdtk_or));

        mBluePaint = new Paint();
        mBluePaint.setAntiAlias(true);
        mBluePaint.setStyle(Paint.Style.FILL);
        mBluePaint.setColor(getResources().getColor(R.color.bdtk_bl));

        // Side length in pixels, rounded to the nearest pixel; until setGridSize is called it
        // holds one circle of diameter mSize.
        mSize = (int) (getResources().getDimension(R.dimen.size_level_thumb) + 0.5f);
        mGridSize = 1;
        mRadius = (float) mSize / mGridSize / 2f;

        mRandom = new Random();
    }

    /**
     * gridSize is the count of circles per row and per column. For example, size 60 and grid 3
     * give a radius of 10.
     */
    public void setGridSize(int gridSize) {
        mGridSize = gridSize;
        mRadius = (float) mSize / mGridSize / 2f;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < mGridSize; i++) {
            for (int j = 0; j < mGridSize; j++) {
                // Colors are chosen again on every pass, so each redraw, including the one
                // triggered by setGridSize, shows a new pattern.
                if (mRandom.nextInt(2) == 0) {
                    // Orange
                    mRandomPaint = mOrangePaint;
                } else {
                    // Blue
                    mRandomPaint = mBluePaint;
                }
                // i steps along x and j along y, two radii apart. With radius 10, the centers fall
                // at 10, 30 and 50, so the circles touch and fill mSize.
                canvas.drawCircle(mRadius + mRadius * 2 * i, mRadius + mRadius * 2 * j, mRadius, mRandomPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Asks for an mSize square; resolveSize still lets an exact or at-most parent spec limit
        // it.
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }
}
