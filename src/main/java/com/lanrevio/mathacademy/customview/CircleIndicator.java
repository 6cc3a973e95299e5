/*
 * Draws one dot per page of the ViewPager's adapter in a centred row, filling the current page's
 * dot with the second paint. setViewPager reads the pager's current item and registers this view
 * as its page listener. onPageSelected then updates the current position and redraws. Every page
 * event is also forwarded to the optional listener. The view's height is measured as one dot
 * diameter plus the vertical padding.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.mathacademy.R;

/**
 * One dot per page of a ViewPager, the dot of the current page highlighted. The pager's page
 * events are passed on to the listener given with setOnPageChangeListener.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Index of the highlighted dot, taken from the pager and not checked against the page count.
     */
    private int mCurrentPosition;

    private Paint mDotPaint;
    private Paint mSelectedDotPaint;
    private float mRadius;
    private float mSpaceBetweenDots;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Radius and gap are resource dimensions, already converted to pixels by getDimension.
     */
    private void init() {
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(getResources().getColor(R.color.bd_grid));
        mSelectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedDotPaint.setColor(getResources().getColor(R.color.bdtk_or));
        mRadius = getResources().getDimension(R.dimen.spacing_4);
        mSpaceBetweenDots = getResources().getDimension(R.dimen.spacing_10);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Read here because no page event arrives for the page already shown.
        mCurrentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is set.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The dots are centred as a row in the view.
        float widthDots = count * mRadius * 2 + (count - 1) * mSpaceBetweenDots;
        // Example: 4 pages, radius 4 px, gap 10 px give a row width of 4·8 + 3·10 = 62 px. In a
        // 200 px view the first centre is at (200 − 62) / 2 + 4 = 73, then 91, 109 and 127.
        float x = (getWidth() - widthDots) / 2f + mRadius;
        float y = getHeight() / 2f;
        // With no pages the loop draws nothing.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, mRadius, i == mCurrentPosition ? mSelectedDotPaint : mDotPaint);
            x += mRadius * 2 + mSpaceBetweenDots;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One diameter plus padding, rounded to the nearest pixel: radius 4 px with 6 px padding
        // top and bottom gives 20. resolveSize lets an exact parent size win, and caps the height
        // at an at-most limit.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 0.5f);
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }
}
