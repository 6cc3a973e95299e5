/*
 * Read-only view that draws the strings of a grid, each centered in its own cell, with no touch
 * handling. setGrid stores the grid and picks a text size from its row count. onSizeChanged works
 * out the drawable area from the view size minus margins, and onDraw divides that area into cells.
 * The row count divides both the width and the height, so the grid is laid out as square.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.utils.Typefaces;

/**
 * Draw only the grid to play. It doesn't respond any user inputs
 * Supported grid are 2x2 to 7x7
 */
public class PreviewGrid extends View {


    private int mViewWidth;
    private int mViewHeight;

    private Paint mPaint;
    private Rect mRect;

    private String[][] mGrid;

    private int mGridSize;

    /**
     * Set only in onSizeChanged; before the first layout both are 0, which would put every string
     * at the margin.
     */
    private int mViewWidthAvailable;   // Space available for the grid
    private int mViewHeightAvailable;

    /**
     * Inset from spacing_4 on each side: onSizeChanged subtracts it twice, and onDraw adds it once
     * to shift every cell.
     */
    private float mMargin;


    public PreviewGrid(Context context) {
        super(context);
        init();
    }

    public PreviewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.text_on_white));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typefaces.get(getContext(), "font/Questrial-Regular.ttf"));
        mRect = new Rect();

        mMargin = getResources().getDimension(R.dimen.spacing_4);
    }

    /**
     * grid must be non-null, since its length is read at once. A length outside 2..7 leaves the
     * text size at 0.
     */
    public void setGrid(String[][] grid) {
        mGrid = grid;
        mGridSize = grid.length;
        float sizeText = 0;

        // The font size depends on the grid size.
        if (mGridSize == 2) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_2);
        } else if (mGridSize == 3) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_3);
        } else if (mGridSize == 4) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_4);
        } else if (mGridSize == 5) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_5);
        } else if (mGridSize == 6) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_6);
        } else if (mGridSize == 7) {
            sizeText = getResources().getDimensionPixelSize(R.dimen.level_font_for_grid_7);
        }

        mPaint.setTextSize(sizeText);

        // Redraws with the new strings and size; the cell geometry does not change here because it
        // depends only on the view size.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw text in cell
        if (mGrid != null) {

            for (int i = 0; i < mGrid.length; i++) {

                for (int j = 0; j < mGrid[i].length; j++) {

                    // Bounds of the actual glyphs give the width and height used to center this
                    // string in its cell.
                    mPaint.getTextBounds(mGrid[i][j], 0, mGrid[i][j].length(), mRect);

                    // With cell width w = available width / grid size, x = w*j + w/2 - textWidth/2
                    // + margin. For example, 300 px available, size 3, column 1, text 20 wide and
                    // margin 8 give 100 + 50 - 10 + 8 = 148. y adds half the text height instead,
                    // because drawText takes a baseline.
                    canvas.drawText(mGrid[i][j],
                            ((mViewWidthAvailable / (float) mGridSize) / 2f) - mRect.width() / 2f + (mViewWidthAvailable / (float) mGridSize) * j + mMargin,     // x
                            ((mViewHeightAvailable / (float) mGridSize) / 2f) + mRect.height() / 2f + (mViewHeightAvailable / (float) mGridSize) * i + mMargin, // y
                            mPaint);

                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        mViewWidth = width;
        mViewHeight = height;

        // remove the padding to get the available space for the grid
        mViewHeightAvailable = (int) (mViewHeight - getResources().getDimension(R.dimen.spacing_7) - mMargin * 2f + 0.5f);
        // Height also drops spacing_7 on top of both margins, while width drops only the margins.
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        mViewWidthAvailable = (int) (mViewWidth - mMargin * 2f + 0.5f);
    }
}
