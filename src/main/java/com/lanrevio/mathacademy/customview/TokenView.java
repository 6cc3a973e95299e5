package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.utils.Typefaces;

/**
 * A round token with relief, background, ring, a shadow on the upper half of the ring, and centred
 * text. Every size is derived from setHeight. The width is 0.94 × height, and the remaining 6% of
 * height below the circle holds the relief.
 */
public class TokenView extends View {
    /************
     * ATTRIBUT *
     ************/
    /**
     * Path of the font
     */
    private static final String PATH_FONT = "font/Oldenburg-Regular.ttf";
    /**
     * Height (the width is derived from it)
     */
    private float mHeight;
    /**
     * Paints used to draw the ring, its shadow, the background and the relief
     */
    private Paint mRingPaint, mRingShadowPaint, mBgPaint, mReliefPaint;
    /**
     * Radius of the circle
     */
    private float mRadius;
    /**
     * Size in pixel of the stroke
     */
    private float mStrockSize;
    /**
     * The text in the TokenView
     */
    private String mText;
    /**
     * Paint used to draw the text
     */
    private Paint mTextPaint;
    /**
     * Bounds of mTextPaint
     */
    private Rect mBounds;

    /****************
     * CONSTRUCTORS *
     ****************/
    public TokenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenView(Context context) {
        super(context);
        init();
    }

    /*******
     * API *
     *******/
    /**
     * Initialize all objects created
     */
    private void init() {
        // turn off the hardware acceleration, the shadow layers are not drawn with it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mRingPaint);
        }
        mText = "";
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingShadowPaint = new Paint();
        mRingShadowPaint.setAntiAlias(true);
        mRingShadowPaint.setStyle(Paint.Style.STROKE);
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mReliefPaint = new Paint();
        mReliefPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.text_on_color));
        mTextPaint.setTypeface(Typefaces.get(getContext(), getFontPath()));
        mBounds = new Rect();
        // Tokens start in the normal colour state.
        setNormalToken();
    }

    /**
     * Text is centred by subtracting the centre of its glyph bounds from the circle centre, so
     * mBounds must match mText (see setText).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw relief
        canvas.drawCircle(mRadius, mRadius + mHeight * 0.06f, mRadius, mReliefPaint);
        // draw background
        canvas.drawCircle(mRadius, mRadius, mRadius, mBgPaint);
        // Inset by half the stroke so the stroked ring stays inside the circle.
        RectF ring = new RectF(mStrockSize / 2, mStrockSize / 2, mRadius * 2 - mStrockSize / 2, mRadius * 2 - mStrockSize / 2);
        // A sweep of -180 from 0 degrees covers only the upper half, so the shadow falls under the
        // top of the ring.
        canvas.drawArc(ring, 0, -180, false, mRingShadowPaint);
        // draw Stroke
        canvas.drawCircle(mRadius, mRadius, mRadius - mStrockSize / 2, mRingPaint);
        // draw the text
        canvas.drawText(mText, mRadius - mBounds.exactCenterX(),
                mRadius - mBounds.exactCenterY(), mTextPaint);
    }

    /**
     * Set the text of the TokenView
     *
     * @param text
     */
    public void setText(String text) {
        // setHeight must have been called first, because every size here scales with mHeight. A
        // null text throws. "+" and "-" get a larger size than other text: with height 100 the
        // diameter is 94, signs are 52.64 px and other text is 39.48 px.
        mText = text;
        if (mText.equalsIgnoreCase("+") || mText.equalsIgnoreCase("-")) {
            mTextPaint.setTextSize(mHeight * 0.94f * 0.56f);
            mTextPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            invalidate();
        } else {
            mTextPaint.setTextSize(mHeight * 0.94f * 0.42f);
            mTextPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            // The available width is the diameter minus both strokes and a 0.047 × height margin:
            // 94 - 16 - 4.7 = 73.3 at height 100. Wider text is scaled by available / measured
            // width, because glyph width grows in proportion to text size.
            if (mBounds.width() > mHeight * 0.94f - mStrockSize * 2 - 0.047f * mHeight) {
                mTextPaint.setTextSize((mHeight * 0.94f - mStrockSize * 2 - 0.047f * mHeight)
                        * (mHeight * 0.94f * 0.42f) / mBounds.width());
                mTextPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            }
            invalidate();
        }
    }

    /**
     * Switch TokenView for a wrong use
     */
    public void setWrongToken() {
        // Each state sets all four paints. The ring and its shadow share the border colour, and
        // the background and relief share the fill colour.
        mRingPaint.setColor(getResources().getColor(R.color.bdtk_rd));
        mRingShadowPaint.setColor(getResources().getColor(R.color.bdtk_rd));
        mBgPaint.setColor(getResources().getColor(R.color.bgtk_rd));
        mReliefPaint.setColor(getResources().getColor(R.color.bgtk_rd));
        invalidate();
    }

    /**
     * Switch TokenView for a active use
     */
    public void setSelectedToken() {
        mRingPaint.setColor(getResources().getColor(R.color.bdtk_or));
        mRingShadowPaint.setColor(getResources().getColor(R.color.bdtk_or));
        mBgPaint.setColor(getResources().getColor(R.color.bgtk_or));
        mReliefPaint.setColor(getResources().getColor(R.color.bgtk_or));
        invalidate();
    }

    /**
     * Switch TokenView for a good use
     */
    public void setCorrectToken() {
        mRingPaint.setColor(getResources().getColor(R.color.bdtk_gr));
        mRingShadowPaint.setColor(getResources().getColor(R.color.bdtk_gr));
        mBgPaint.setColor(getResources().getColor(R.color.bgtk_gr));
        mReliefPaint.setColor(getResources().getColor(R.color.bgtk_gr));
        invalidate();
    }

    /**
     * Switch TokenView for a Normal use
     */
    public void setNormalToken() {
        mRingPaint.setColor(getResources().getColor(R.color.bdtk_bl));
        mRingShadowPaint.setColor(getResources().getColor(R.color.bdtk_bl));
        mBgPaint.setColor(getResources().getColor(R.color.bgtk_bl));
        mReliefPaint.setColor(getResources().getColor(R.color.bgtk_bl));
        invalidate();
    }

    /**
     * Set the height (and at the same time the width), so init also all sizes who depend on the width
     * and height
     *
     * @param height
     */
    public void setHeight(float height) {
        mHeight = height;
        // The diameter is 94% of height and the stroke 8% of height: height 100 gives radius 47
        // and stroke 8.
        mRadius = mHeight * 0.94f / 2;
        mStrockSize = mHeight * 0.08f;
        mRingPaint.setStrokeWidth(mStrockSize);
        mRingShadowPaint.setStrokeWidth(mStrockSize);
        // Blur and downward offset scale with the diameter. 0x40 alpha is a black at about 25%
        // opacity.
        mRingShadowPaint.setShadowLayer(mHeight * 0.94f * 0.007f, 0, mHeight * 0.94f * 0.019f,
                Color.parseColor("#40000000"));
        mTextPaint.setShadowLayer(mHeight * 0.94f * 0.007f, 0, mHeight * 0.94f * 0.007f,
                Color.parseColor("#40000000"));
        measure((int) (mHeight * 0.94f + 0.5f), (int) (mHeight + 0.5f));
        invalidate();
    }

    /**
     * Not rounded, whereas onMeasure rounds to the nearest pixel.
     */
    public float getWidthView() {
        return mHeight * 0.94f;
    }

    public float getHeightView() {
        return mHeight;
    }

    public String getText() {
        return mText;
    }

    /**
     * @return the Font path of the token text
     */
    protected String getFontPath() {
        return PATH_FONT;
    }

    /*************
     * MEASURING *
     *************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rounded to the nearest pixel. Both values are 0 until setHeight has been called.
        int width = (int) (mHeight * 0.94f + 0.5f);
        int height = (int) (mHeight + 0.5f);
        // set measured dimensions
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
